/*
 * Hosts the app's three-page main screen, a right-hand slide-out menu and the Bluetooth connection
 * lifecycle. onCreate builds the pager and tabs, sizes the menu off-screen and registers a
 * broadcast receiver. onStart asks for Bluetooth and, once it is on, calls into the shared
 * HuruBarApplication to connect to the address saved under "device_address". Connection state
 * lives in app.isContect and is mirrored into SPUtils, where the receiver and other screens read
 * it. Touches on the menu button and main layout pass through a GestureDetector into onScroll,
 * onRelease and the SlideMenu task, which all move both layouts together through rollLayout.
 */
package com.telbevo.hurubar;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevo.hurubar.adapter.MainPagerAdapter;
import com.telbevo.hurubar.application.HuruBarApplication;
import com.telbevo.hurubar.fragment.Fragment_one;
import com.telbevo.hurubar.fragment.Fragment_three;
import com.telbevo.hurubar.fragment.Fragment_two;
import com.telbevo.hurubar.util.DateUtil;
import com.telbevo.hurubar.util.SPUtils;
import com.telbevo.hurubar.util.T;
import com.telbevo.hurubra.R;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements GestureDetector.OnGestureListener,View.OnTouchListener{
	TextView tv_title;
	ImageView main_iv_title;
	
	ImageView iv_one;
	ImageView iv_two;
	ImageView iv_three;
	
	TextView tv_one;
	TextView tv_two;
	TextView tv_three;
	
	LinearLayout main_one_ly;
	LinearLayout main_two_ly;
	LinearLayout main_three_ly;
	
	Fragment[] fragments;
	ViewPager mPager;
	MainPagerAdapter mMainAdapter;
	CheckBox cb_sit;
	View mClickedView = null;
	
	RelativeLayout mainLayout;
	LinearLayout   rightLayout;
	ImageButton    right_main;

	/**
	 * Fed from onTouch; its callbacks drive the drag and tap handling of the slide-out menu.
	 */
	GestureDetector mGestureDetector;
	/**
	 * Set by the first onScroll of a gesture and cleared in onDown, so only a release that follows
	 * a drag makes onRelease settle the menu.
	 */
	private boolean    bIsScrolling = false;
	/**
	 * Set in onDown from the main layout's left margin: 1 when shifted right, -1 when shifted left
	 * (menu open), 0 at rest; onScroll refuses to open the menu further when it is 1.
	 */
	private int        iLimited = 0;
	/**
	 * Pixels moved per SlideMenu step; its sign gives the direction, negative opening the menu and
	 * positive closing it.
	 */
	private static final int SPEED = 30;
	/**
	 * Horizontal drag distance summed since onDown, clamped by onScroll so the layouts stay
	 * between closed and fully open.
	 */
	private int        mScroll = 0;
	Context context;
	BluetoothAdapter mBluetoothAdapter;
	
	Dialog WarmDialog;
	Handler handler;
	/**
	 * Runs on the main thread; message 0 comes from the one-shot timers in onStart and
	 * onActivityResult, one second after Bluetooth is found or turned on.
	 */
	Handler han = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			/**
			 * 执行动作
			 */
			switch (msg.what) {
				case 0:
							app.anew_ble();
					break;
			}
		}
		
	};
	HuruBarApplication app;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Translucent status and navigation bars are requested only above API 18.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.activity_main);
		app = (HuruBarApplication) getApplication();
		// Registers this activity with the shared application object before any Bluetooth call
		// uses it.
		app.setApplication(this);
	
		context = this;
		mainLayout = (RelativeLayout) this.findViewById(R.id.mainLayout);
		rightLayout = (LinearLayout) this.findViewById(R.id.rightLayout);
		
		right_main = (ImageButton) this.findViewById(R.id.right_main);

		
		init();
		
		handler = new Handler();
		// The activity is its own listener; long press is off so a held finger keeps producing
		// scroll events instead of ending the gesture.
		mGestureDetector = new GestureDetector(this);
		mGestureDetector.setIsLongpressEnabled(false);
		// Must run after the layouts are looked up, because it rewrites their layout params.
		resizeLayout();
		
		right_main.setOnTouchListener(this);
		mainLayout.setOnTouchListener(this);
		
		// From API 33 the receiver has to be registered with an export flag; not exported, it
		// accepts only this app's own broadcasts and system ones.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		}
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);  
		mBluetoothAdapter = bluetoothManager.getAdapter();
		
		WindowManager manager = getWindowManager();  
        Display display = manager.getDefaultDisplay();  
        int screenWidth = display.getWidth();//得到屏幕宽度  
        int screenHeight = display.getHeight();//得到屏幕高度  
        Log.e("tag", "screenWidth "+screenWidth+"  screenHeight  "+screenHeight);
	}
	@Override
	protected void onStart() {	
		super.onStart();
		// Without BLE only a toast is shown, but the reconnect thread below still starts.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
           
			Toast.makeText(MainActivity.this, "该设备不支持蓝牙4.0", 1000).show();
        }else{
        	// Request code 1 is the one onActivityResult checks; when Bluetooth is already on,
        	// message 0 is sent after 1000 ms and the timer cancels itself.
        	if (!mBluetoothAdapter.isEnabled()) {  
    			 Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
 				startActivityForResult(enableBtIntent, 1);
 			}else{
 				final Timer timer = new Timer();  
                timer.schedule(new TimerTask() {  
                    @Override  
                    public void run() {  
                        han.sendEmptyMessage(0);  
                        timer.cancel();
                    }  
                }, 1000);
 			}
        }
    	// Reconnects to the saved device when Bluetooth is on, no connection is marked (isContect
    	// holds the value the receiver stores on disconnect) and an address is saved. While
    	// Bluetooth is off it re-posts itself every 100 ms through handler, so the retries run on
    	// the main thread until it turns on or onDestroy clears the handler.
    	new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					if (mBluetoothAdapter.isEnabled()) {
						if (!SPUtils.get(MainActivity.this, "device_address", "").equals("")) {
							if (app.isContect.equals(getResources().getString(R.string.tv_contect))) {
								app.start_right(SPUtils.get(MainActivity.this, "device_address", "").toString());
							}
						}
					}else{
						handler.postDelayed(this, 100);
					}
				} catch (Exception e) {

				}
			}
        	
        }).start();
	}
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        switch (requestCode) {
	            case 1:
	               // Only a successful enable starts the one-second delayed message 0; a refusal
	               // leaves the activity without Bluetooth setup.
	               if (resultCode == RESULT_OK) {  
	                   // Bluetooth is now Enabled.  
	            	   Timer timer = new Timer();  
	                   timer.schedule(new TimerTask() {  
	                       @Override  
	                       public void run() {  
	                           han.sendEmptyMessage(0);  
	                       }  
	                   }, 1000);
	               }  
	           break;
	    }
	}
	@Override
	protected void onResume() {	
		super.onResume();
		// Runs only when the receiver has marked a completed connection, and sends the same 0x13
		// write it issues after services are discovered.
		if(app.isContect.equals(getResources().getString(R.string.tv_contected))){
			if (app.right_ble != null) {
				app.right_ble.Write(0x13, 0);
			}
		}

	}
	/**
	 * The pager listener calls setview on every page change, so swipes and tab taps both keep the
	 * tab highlight and title in step with the page.
	 */
	public void init() {
		tv_title = (TextView) findViewById(R.id.main_tv_title);
		
		main_iv_title = (ImageView) findViewById(R.id.main_iv_title);
		
		main_one_ly = (LinearLayout) findViewById(R.id.main_one_ly);
		main_two_ly = (LinearLayout) findViewById(R.id.main_two_ly);
		main_three_ly = (LinearLayout) findViewById(R.id.main_three_ly);
		
		iv_one = (ImageView) findViewById(R.id.iv_one);
		iv_two = (ImageView) findViewById(R.id.iv_two);
		iv_three = (ImageView) findViewById(R.id.iv_three);
		
		tv_one = (TextView) findViewById(R.id.tv_one);
		tv_two = (TextView) findViewById(R.id.tv_two);
		tv_three = (TextView) findViewById(R.id.tv_three);
		
		cb_sit = (CheckBox) findViewById(R.id.cb_sit);
		
		// 初始化ViewPager
		fragments = new Fragment[3];

		fragments[0] = new Fragment_one();
		fragments[1] = new Fragment_two();
		fragments[2] = new Fragment_three();

		mMainAdapter = new MainPagerAdapter(getSupportFragmentManager(),
				fragments);

		mPager = (ViewPager) findViewById(R.id.m_view_pager);
		mPager.setAdapter(mMainAdapter);
		mPager.setCurrentItem(0);
		setview(0);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setview(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	/**
	 * Dispatches clicks by view id: tab layouts switch pages, menu rows open other activities and
	 * the checkbox sends a Bluetooth command.
	 */
	public void Mainbtn(View v){
		switch (v.getId()) {
		case R.id.ly_spa:
			Intent spa = new Intent(MainActivity.this,SpaActivity.class);
			startActivity(spa);
			break;
		case R.id.main_one_ly:
			mPager.setCurrentItem(0);
			setview(0);
			break;
		case R.id.main_two_ly:
			mPager.setCurrentItem(1);
			setview(1);
			break;
		case R.id.main_three_ly:
			mPager.setCurrentItem(2);
			setview(2);
			break;
		case R.id.right_ly_bule:
			Intent blue = new Intent(MainActivity.this,BlueContectActivity.class);
			startActivity(blue);
			break;
		case R.id.right_ly_history:
			Intent history = new Intent(MainActivity.this,HistoryActivity.class);
			startActivity(history);
			break;
		case R.id.right_ly_about:
			Intent about = new Intent(MainActivity.this,AboutActivity.class);
			startActivity(about);
			break;
		case R.id.right_ly_drink:
			Intent drink = new Intent(MainActivity.this,AlarmClockActivity.class);
			startActivity(drink);
			break;
		case R.id.cb_sit:
			// The checkbox state has already flipped when this runs, so checked sends the 0x99
			// command with its extra arguments through WriteBle99, and unchecked sends 0x99 with
			// value 0x01.
			if (cb_sit.isChecked()) {
				WriteBle99(0x99, 0x1e, 0,0, 23,59);

			}else{
				WriteBle(0x99, 0x01);
			}
			break;
		default:
			break;
		}
		
	}
	
	
	/**
	 * Writes only when the app is not in the disconnected state; otherwise it shows a short
	 * message asking for a Bluetooth connection.
	 */
	public void WriteBle(int command,int value){
		
		if(app.isContect.equals(context.getResources().getString(R.string.tv_contect))){
			T.showShort(context, getResources().getString(R.string.pl_con_blue));
		}else{
			app.Write_ble(command, value);
		}
	}
	
	/**
	 * Same connection guard as WriteBle, for the 0x99 command that takes five extra arguments.
	 */
	public void WriteBle99(int command,int z,int x1,int y1,int x2,int y2){
		
		if(app.isContect.equals(context.getResources().getString(R.string.tv_contect))){
			T.showShort(context, getResources().getString(R.string.pl_con_blue));
		}else{
			app.Write_ble_99(command, z,x1,y1,x2,y2);
		}
	}
	
	
	/**
	 * 修改动态Title和底部图标
	 * @param position
	 */
	public void setview(int position){
		
		// Clears all three tabs first, so exactly one tab stays selected after the switch.
		iv_one.setSelected(false);
		tv_one.setSelected(false);
		main_one_ly.setSelected(false);
		
		iv_two.setSelected(false);
		tv_two.setSelected(false);
		main_two_ly.setSelected(false);
		
		iv_three.setSelected(false);
		tv_three.setSelected(false);
		main_three_ly.setSelected(false);
		
		switch (position) {
		case 0:
			iv_one.setSelected(true);
			tv_one.setSelected(true);
			main_one_ly.setSelected(true);
			tv_title.setVisibility(View.GONE);
			main_iv_title.setVisibility(View.VISIBLE);
			break;
		case 1:
			iv_two.setSelected(true);
			tv_two.setSelected(true);
			main_two_ly.setSelected(true);
			tv_title.setVisibility(View.GONE);
			main_iv_title.setVisibility(View.VISIBLE);
			
			// Page 1 also shows the warning dialog whenever the stored "btn_start" flag is true.
			if ((Boolean)SPUtils.get(context, "btn_start", false)) {
				ShowWarmDialog();
			}
			
			break;
		case 2:
			iv_three.setSelected(true);
			tv_three.setSelected(true);
			main_three_ly.setSelected(true);
			// Only page 2 swaps the image title for a text title.
			main_iv_title.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(getResources().getString(R.string.main_three));
			break;
		default:
			break;
		}
	}

	/**
	 * Makes the main layout exactly one screen wide and parks the menu just past the right edge.
	 * For example, with a 1080 px screen and a 600 px menu, its left margin becomes 1080 and its
	 * right margin -600, so it sits fully off-screen.
	 */
	private void resizeLayout() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mainLayout.getLayoutParams();
		lp.width = dm.widthPixels;
		mainLayout.setLayoutParams(lp);
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)rightLayout.getLayoutParams();
		lp1.leftMargin = dm.widthPixels;
		lp1.rightMargin = -lp1.width;
		rightLayout.setLayoutParams(lp1);
		Log.d("TAG", "right l.margin = " + lp1.leftMargin);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Remembers which view got the touch so onSingleTapUp can tell the menu button from the
		// main layout.
		mClickedView = v;
		// A finger lifted after a drag settles the menu open or shut before the detector sees the
		// event.
		if (MotionEvent.ACTION_UP == event.getAction() && bIsScrolling) {
			onRelease();
		}
		return mGestureDetector.onTouchEvent(event);
	}
	@Override
	public boolean onDown(MotionEvent e) {
		bIsScrolling = false;
		mScroll = 0;
		iLimited = 0;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mainLayout.getLayoutParams();
		if (lp.leftMargin > 0)
			iLimited = 1;
		else if (lp.leftMargin < 0)
			iLimited = -1;
		// Returning true lets the views keep receiving the rest of the gesture.
		return true;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Hands over only the horizontal distance; returning false leaves the event unconsumed.
		onScroll(distanceX);
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		RelativeLayout.LayoutParams lp = null;
		if (null != mClickedView) {
			lp = (RelativeLayout.LayoutParams)mainLayout.getLayoutParams();
			if (mClickedView == right_main) {
				Log.d("TAG", "[onSingleTapUp] ivSettings clicked! leftMargin = " + lp.leftMargin);
				Log.e("tag", "main   onSingleTapUp    lp.leftMargin"+lp.leftMargin);
				// A zero left margin means the menu is closed, so the tap opens it by its full
				// width (negative step); otherwise it slides back by the same width.
				if (lp.leftMargin == 0)
					new SlideMenu().execute(rightLayout.getLayoutParams().width, -SPEED);
				else
					new SlideMenu().execute(rightLayout.getLayoutParams().width, SPEED);
			} else if (mClickedView == mainLayout) {
				Log.d("TAG", "[onSingleTapUp] mainLayout clicked!");
			}
		}
		return true;
	}
	
	/**
	 * Acts only while the menu is partly open (negative margin). With a 600 px menu and margin
	 * -400, 400 is more than 300, so the remaining 200 px open at -SPEED; with margin -200 it
	 * closes by 200 px at +SPEED.
	 */
	private void onRelease() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mainLayout.getLayoutParams();
		if (lp.leftMargin < 0) {
			if (Math.abs(lp.leftMargin) > rightLayout.getLayoutParams().width / 2)
				new SlideMenu().execute(rightLayout.getLayoutParams().width - Math.abs(lp.leftMargin), -SPEED);
			else
				new SlideMenu().execute(Math.abs(lp.leftMargin), SPEED);
		} 
	}
	
	/**
	 * Moves both layouts by the same amount, adding it to each left margin and subtracting it from
	 * each right margin, so their widths stay the same and the menu stays attached to the main
	 * layout's right edge.
	 */
	private void rollLayout(int margin) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mainLayout.getLayoutParams();
		lp.leftMargin += margin;
		lp.rightMargin -= margin;
		mainLayout.setLayoutParams(lp);
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)rightLayout.getLayoutParams();
		lp1.leftMargin += margin;
		lp1.rightMargin -= margin;
		rightLayout.setLayoutParams(lp1);
	}
	private void onScroll(float distanceX) {
		
		bIsScrolling = true;
		// The float distance is truncated to int by the compound assignment; a positive value
		// means the finger moved left, towards opening the menu.
		mScroll += distanceX;
		Log.d("TAG", "mScroll = " + mScroll + ", distanceX = " + distanceX);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mainLayout.getLayoutParams();
		RelativeLayout.LayoutParams lpRight = (RelativeLayout.LayoutParams)rightLayout.getLayoutParams();
		int distance = 0;
		// While opening, the drag is clamped to what is left of the menu width. With a 600 px menu
		// at margin -100, distance is 500, so an mScroll of 700 becomes 500; a layout that began
		// shifted right (iLimited 1) gets no opening step.
		if (mScroll > 0) {
			if (lp.leftMargin <= 0) {
				if (iLimited > 0) return;
				distance = lpRight.width - Math.abs(lp.leftMargin);
			} else if (lp.leftMargin > 0)
				distance = lp.leftMargin;
			if (mScroll >= distance) mScroll = distance;
		} else if (mScroll < 0) {
			// A rightward drag may only slide the layout back to its resting position.
			distance = Math.min(lp.leftMargin, 0);
			if (mScroll <= distance) mScroll = distance;
		}
		Log.d("TAG", "mScroll = " + mScroll);
		// The layouts move by the negated clamped total, left for a positive drag.
		if (mScroll != 0)
			rollLayout(-mScroll);
	}
	
	@SuppressLint("HandlerLeak")
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@SuppressLint("ShowToast")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// On disconnect it resets the stored connection state, notifies the connection screen
			// through its static handler and sends "Bluecontect", which this receiver handles
			// below to try reconnecting.
			if ("com.layne.right.ACTION_GATT_DISCONNECTED_A".equals(action)) {
				 //当蓝牙断开时
				Toast.makeText(context, "断开连接", 1000).show();
				SPUtils.put(context, "right_electric", 0);
				app.isContect = getResources().getString(R.string.tv_contect);
				SPUtils.put(context, "tv_contect", getResources().getString(R.string.tv_contect));
				SPUtils.put(context, "blue_sign", "blue_sign_no");
				context.sendBroadcast(new Intent("Bluecontect"));
				// The Bluetooth objects are released only if the adapter itself is off.
				if (!mBluetoothAdapter.isEnabled()) {
					app.delble();
				}
				if (BlueContectActivity.tvhandler != null) {
					BlueContectActivity.tvhandler.sendEmptyMessage(0);
				}
				context.sendBroadcast(new Intent("electric"));
			} else if ("com.layne.right.ACTION_GATT_SERVICES_DISCOVERED_A".equals(action)) {
				Toast.makeText(context, "连接成功", 1000).show();
				//当蓝牙联通时
				context.sendBroadcast(new Intent("Contected"));
				// A discovered service marks the app connected, and the value saved under
				// "tv_contect" lets other screens read the state.
				app.isContect = getResources().getString(R.string.tv_contected);
				SPUtils.put(context, "tv_contect", app.isContect);
				if (BlueContectActivity.tvhandler != null) {
					BlueContectActivity.tvhandler.sendEmptyMessage(0);
				}
				try {
					if (app.right_ble!=null) {
						// Sleeps 100 ms on the main thread before the start-up writes; the writes
						// are skipped when app.right_ble is null, and any exception is only
						// printed.
						Thread.sleep(100);
						app.right_ble.Write(0x21, 0);
						app.right_ble.Write(0x13, 0);
						
						app.Write_ble(0x51, 0x01);
						app.Write_ble(0x61, 0x00);
				
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else if("0x61".equals(action)){
				// Parses the dash-separated hex fields stored under "0x61". For example,
				// "aa-bb-cc-05-1e-00-00-01-03" gives seek_bar_str 30 (hex 1e), cbStart true (field
				// 7 is non-zero) and setChecked 3. Field 3 of "00" resets the stored values and
				// broadcasts "btn_start" instead.
				String mBleStr = (String) SPUtils.get(context, "0x61", "");
				Log.e("abc", "61数据+"+mBleStr);
				if(!mBleStr.equals("")){
					String [] temp = mBleStr.split("-");
					String alltime = temp[3];
					if (!alltime.equals("00")) {
						int timemin = Integer.valueOf(temp[4], 16);
						SPUtils.put(context, "seek_bar_str",timemin);
						boolean btnstr;
						
						// Fields 4, 6 and 7 are read unguarded, so a non-"00" reply needs at least
						// eight fields, or an exception leaves onReceive.
						if(Integer.valueOf(temp[6], 16)!=0||Integer.valueOf(temp[7], 16)!=0){
							btnstr = true;
						}else{
							btnstr = false;
						}
						SPUtils.put(context, "cbStart",btnstr);
						if (alltime.equals("05")) {
							try {
								// A missing or non-hex ninth field is swallowed here, leaving the
								// old "setChecked" value in place.
								int setChecked = Integer.valueOf(temp[8], 16);
								SPUtils.put(context, "setChecked",setChecked);
							} catch (Exception e) {
							}
						}else{
							SPUtils.put(context, "setChecked",6);
						}
					}else{
						SPUtils.put(context, "seek_bar_str",0);
						SPUtils.put(context, "setChecked",0);
						SPUtils.put(context, "btn_start",false);
						context.sendBroadcast(new Intent("btn_start"));
					}
					
			}
			}else if("Contected".equals(action)){
				app.isContect = getResources().getString(R.string.tv_contected);
				SPUtils.put(context, "tv_contect", app.isContect);
				if (BlueContectActivity.tvhandler != null) {
					BlueContectActivity.tvhandler.sendEmptyMessage(0);
				}
			}else{
				
				// Runs the same reconnect logic as onStart on a new thread, with the same 100 ms
				// retry through handler while Bluetooth is off.
				if (action.equals("Bluecontect")) {
					new Thread(new Runnable(){
						@Override
						public void run() {
							Log.e("tag", "---mBluetoothAdapter.isEnabled()-"+mBluetoothAdapter.isEnabled());
							boolean isEnable = mBluetoothAdapter.isEnabled();
							if(isEnable){ 
								// An invalid saved address is only logged; the check below still
								// decides whether to connect.
								if(!BluetoothAdapter.checkBluetoothAddress(SPUtils.get(context, "device_address", "").toString())) {
									
									Log.e("tag", "---蓝牙地址无效 -");
					                
					            }
								if (!SPUtils.get(context, "device_address", "").equals("")) {
									if (app.isContect.equals(getResources().getString(R.string.tv_contect))) {
										app.start_right(SPUtils.get(context, "device_address", "").toString());
									}
								}
							}else{
								handler.postDelayed(this, 100);  
								}
						};
					}).start();	
				}
			}
		}
	};

	/**
	 * Takes a total distance and a signed step, splits the distance into steps and applies each
	 * one on the main thread through onProgressUpdate.
	 */
	public class SlideMenu extends AsyncTask<Integer, Integer, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			if (params.length != 2) {
				Log.e("TAG", "error, params must have 2!");
			}
			// Rounds the step count up. A distance of 200 at step 30 gives 6 full steps plus a
			// remainder of 20, so 7 steps.
			int times = params[0] / Math.abs(params[1]);
			if (params[0] % Math.abs(params[1]) != 0) times++;
			for (int i = 0; i < times; i++) {
				publishProgress(params[0], params[1], i + 1);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values.length != 3) {
				Log.e("TAG", "error, values must have 3!");
			}
			// values are the total, the signed step and the 1-based step number. Full steps move
			// by the step itself; the last step moves only what is left. At 200 and -30, step 7
			// gives delta -10 and moves -20, for a total of -200.
			int distance = Math.abs(values[1]) * values[2];
			int delta = values[0] - distance;
			int leftMargin;
			if (values[1] < 0) {
				if (delta > 0)
					leftMargin = values[1];
				else
					leftMargin = -(Math.abs(values[1]) - Math.abs(delta));
			} else {
				if (delta > 0)
					leftMargin = values[1];
				else
					leftMargin = Math.abs(values[1]) - Math.abs(delta);
			}
			rollLayout(leftMargin);
		}
	}

	/**
	 * 初始化Intent实例。
	 */
	@SuppressLint({ "HandlerLeak", "ShowToast" })
	private static IntentFilter makeGattUpdateIntentFilter() {
		// The five actions listed here are the ones mGattUpdateReceiver checks for.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.layne.right.ACTION_GATT_DISCONNECTED_A"); // 与右手蓝牙断开连接时发送
		intentFilter.addAction("com.layne.right.ACTION_GATT_SERVICES_DISCOVERED_A");// 与右手蓝牙连接成功后发送
		intentFilter.addAction("0x61");
		intentFilter.addAction("Contected");
		intentFilter.addAction("Bluecontect");
		// A priority only affects ordered broadcasts.
		intentFilter.setPriority(1000);
		return intentFilter;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sends 0x51 with value 0x00, the counterpart of the 0x51/0x01 write made after services
		// are discovered.
		app.Write_ble(0x51, 0x00);
		if (mGattUpdateReceiver != null){
			unregisterReceiver(mGattUpdateReceiver);
		}
		// Resets the stored connection state the same way the disconnect broadcast does, so the
		// next launch starts disconnected.
		SPUtils.put(context, "BobowuActivity", false);
		SPUtils.put(context, "right_electric", 0);
		app.isContect = getResources().getString(R.string.tv_contect);
		SPUtils.put(context, "tv_contect", getResources().getString(R.string.tv_contect));
		SPUtils.put(context, "blue_sign", "blue_sign_no");
		app.delble();
		if (handler != null) {
			// Removing everything posted to handler stops any 100 ms reconnect loop still waiting
			// for Bluetooth.
			handler.removeCallbacksAndMessages(null);
		}
		SPUtils.put(context, "ExitDate", DateUtil.getCurrentDate());
	}
	/**
	 * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
	 * hint.
	 */
	double exitTime ;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A second back press within two seconds finishes the activity. Returning false for back
		// keeps the default back handling from running.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (System.currentTimeMillis() - exitTime >2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出",Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else{
				MainActivity.this.finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	
	/**
	 * Builds the dialog once and reuses it on later calls. It cannot be cancelled, so only its two
	 * buttons close it.
	 */
	public void ShowWarmDialog() {
		if (WarmDialog == null) {
			View v = LayoutInflater.from(context).inflate(R.layout.dialog_jibu_warm, null);
			v.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					WarmDialog.dismiss();
				}
			});
			v.findViewById(R.id.btn_con).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Confirming sends the three 0x62 writes, then clears the stored "btn_start"
					// flag and broadcasts "btn_start" so listeners can update.
					app.Write_ble_cancle(0x62, 0x80, 0x01);//表示开关
					app.Write_ble_cancle(0x62, 0xc0, 0x01);//表示档位
					app.Write_ble_cancle(0x62, 0x40, 0x01);//设置分钟
					SPUtils.put(context, "btn_start", false);
					context.sendBroadcast(new Intent("btn_start"));
					WarmDialog.dismiss();
				}
			});

			WarmDialog = new Dialog(context, R.style.MyDialog);
			WarmDialog.setCancelable(false);
			WarmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			WarmDialog.setContentView(v);
			Window window = WarmDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = window.getAttributes();
			// Makes the dialog 60 px narrower than the display.
			lp.width = window.getWindowManager().getDefaultDisplay().getWidth()-60;//设置宽度
			window.setAttributes(lp);
		}
		WarmDialog.show();
	}
}
