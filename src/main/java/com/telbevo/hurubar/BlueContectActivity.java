/*
 * Lets the user scan for Bluetooth LE devices, pick one to connect to, and unbind the saved
 * device. The search button starts a scan plus a countdown thread that posts ticks to scanHandler
 * and stops the scan after about ten seconds. blueCallBack adds each newly found device to lists.
 * A row tap posts message 2, which stops the scan, asks the application to connect and saves the
 * address under "device_address". That saved value decides whether the bound-device row is shown,
 * both here and in tvhandler, and it blocks new searches until it is cleared.
 */
package com.telbevo.hurubar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevo.hurubar.adapter.DeviceListAdapter;
import com.telbevo.hurubar.application.HuruBarApplication;
import com.telbevo.hurubar.ble.BluetoothManagerUtil;
import com.telbevo.hurubar.util.Contants;
import com.telbevo.hurubar.util.SPUtils;
import com.telbevo.hurubar.util.ShowWaitDialog;
import com.telbevo.hurubar.util.T;
import com.telbevo.hurubra.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BlueContectActivity extends Activity implements BluetoothManagerUtil.BlueCallBack {

	BluetoothManagerUtil bluetoothManagerUtil;
	ImageView iv_search;
	Context context;
	BluetoothAdapter mBluetoothAdapter;
	TextView tv_search, tv_connect_name;
	ListView list_device;
	private HashMap<String, String> hashMap;
	DeviceListAdapter deviceListAdapter; 
	/**
	 * Backing list of deviceListAdapter; each map is keyed by "device_address". It is changed only
	 * on the main thread: by the search button, by scanHandler and inside runOnUiThread in
	 * blueCallBack.
	 */
	private ArrayList<HashMap<String, String>> lists;
	TextView tv_cancle_connect;
	ImageView iv_connect_checked;
	HuruBarApplication app;
	// 倒计时10秒用于停止扫描
	final AtomicInteger countdown = new AtomicInteger(0); // 倒计时, shared with the run thread
	int wait = 10;

	Thread Timethread;

	/**
	 * Set by a row tap just before message 2 is posted, and read when that message is handled.
	 */
	String address;
	
	/**
	 * Static, so other classes can post to it; initHandle sets it and onDestroy clears it. Message
	 * 0 redraws the bound-device row from the saved address and app.isContect.
	 */
	public static  Handler tvhandler=null; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blue_contect);
		context = this;
		app = ((HuruBarApplication) getApplication());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		// A Thread can be started only once, so setAnimaotion replaces this one once a countdown
		// has ended.
		Timethread = new Thread(run);
		if (null == bluetoothManagerUtil) {
			bluetoothManagerUtil = new BluetoothManagerUtil(context, this, scanHandler);
		}
		init();
		initHandle();
		// Registered for the activity's whole life and unregistered in onDestroy.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
	}
	
	
	
	private void initHandle() {
		tvhandler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// An empty saved address means no device is bound, so the name and both
					// controls are hidden.
					if (SPUtils.get(context, "device_address", "").equals("")) {
						tv_connect_name.setText("  ");
						tv_cancle_connect.setVisibility(View.INVISIBLE);
						iv_connect_checked.setVisibility(View.INVISIBLE);
					}else{
						// The checked icon appears only when app.isContect matches the connected
						// string; the unbind control shows whenever an address is saved. Both
						// branches close the wait dialog opened by unbind or by message 2.
						if (app.isContect.equals(getResources().getString(R.string.tv_contected))) {
							tv_connect_name.setText(Contants.BuleName+SPUtils.get(context, "device_address", "").toString());
							iv_connect_checked.setVisibility(View.VISIBLE);
							tv_cancle_connect.setVisibility(View.VISIBLE);
							ShowWaitDialog.DismissWaitDialog();
						}else{
							tv_connect_name.setText(Contants.BuleName+SPUtils.get(context, "device_address", "").toString());
							iv_connect_checked.setVisibility(View.INVISIBLE);
							tv_cancle_connect.setVisibility(View.VISIBLE);
							ShowWaitDialog.DismissWaitDialog();
						}					
					}
					break;

				default:
					break;
				}
			}
			
		};
		
	}



	/**
	 * Binds the views, creates the adapter over lists and draws the bound-device row with the same
	 * rules as tvhandler message 0.
	 */
	public void init() {
		lists = new ArrayList<HashMap<String, String>>();
		tv_search = (TextView) findViewById(R.id.tv_search);
		list_device = (ListView) findViewById(R.id.list_device);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		deviceListAdapter = new DeviceListAdapter(lists, context);
		bluetoothManagerUtil = new BluetoothManagerUtil(context, this, scanHandler);
		tv_connect_name=(TextView)findViewById(R.id.tv_connect_name);
		iv_connect_checked=(ImageView)findViewById(R.id.iv_connect_checked);
		tv_cancle_connect=(TextView)findViewById(R.id.tv_cancle_connect);
		
		if (SPUtils.get(context, "device_address", "").equals("")) {
			tv_connect_name.setText("  ");
			tv_cancle_connect.setVisibility(View.INVISIBLE);
			iv_connect_checked.setVisibility(View.INVISIBLE);
		}else{
			if (app.isContect.equals(getResources().getString(R.string.tv_contected))) {
				tv_connect_name.setText(Contants.BuleName+SPUtils.get(context, "device_address", "").toString());
				iv_connect_checked.setVisibility(View.VISIBLE);
				tv_cancle_connect.setVisibility(View.VISIBLE);
			}else{
				tv_connect_name.setText(Contants.BuleName+SPUtils.get(context, "device_address", "").toString());
				iv_connect_checked.setVisibility(View.INVISIBLE);
				tv_cancle_connect.setVisibility(View.VISIBLE);
			}					
		}	
		list_device.setAdapter(deviceListAdapter);
		list_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				
				address = lists.get(position).get("device_address");
				
				//点击ITEM选择连接设备方法（多线程）
				new Thread(new Runnable() {

					@Override
					public void run() {
						// scanHandler was created on the main thread, so message 2 runs there even
						// though it is posted from this worker thread.
						scanHandler.sendEmptyMessage(2);
					}
				}).start();
			}
		});
		
	}
	
	
	
	

	public void BlueBtn(View v) {

		switch (v.getId()) {
		case R.id.iv_blue_back:
			finish();
			break;

		case R.id.iv_search:		//搜索设备
			//判断是否绑定设备
			if (!(SPUtils.get(context, "device_address", "").equals(""))) {
				
				T.showShort(context, "请先解绑设备再重新搜索");
				return;
				
			}

			if (mBluetoothAdapter.isEnabled()) {
				setAnimaotion();
				lists.clear();
				deviceListAdapter.notifyDataSetChanged();
				// Stopping before starting makes a tap during a running scan restart it, not add a
				// second scan.
				bluetoothManagerUtil.scanLeDevice(false);
				bluetoothManagerUtil.scanLeDevice(true);
			} else {
				T.showShort(BlueContectActivity.this, "请先打开蓝牙");
			}
			
			break;
		case R.id.tv_cancle_connect:			//解绑
			
			
			// Unbind: the row is hidden at once, then the saved address is cleared and the
			// disconnect broadcast is sent.
			ShowWaitDialog.showWaitDialog(context, "请稍候...");
			
			if (iv_connect_checked.getVisibility()==View.VISIBLE) {
				iv_connect_checked.setVisibility(View.INVISIBLE);
			}
			if (tv_cancle_connect.getVisibility() == View.VISIBLE) {
				tv_cancle_connect.setVisibility(View.INVISIBLE);
			}
			tv_connect_name.setText(" ");
			// With nothing saved, nothing is cleared or broadcast.
			if(SPUtils.get(context, "device_address", "").equals(""))return;
			SPUtils.put(context, "device_address", "");
			app.delble();
			context.getApplicationContext().sendBroadcast(new Intent("com.layne.right.ACTION_GATT_DISCONNECTED_A"));
			
			
			break;

		default:
			break;
		}

	}

	public void setAnimaotion() {

		// Resetting to 10 while the thread is still looping extends the running countdown to ten
		// more ticks.
		countdown.set(10);
		// A countdown thread that has ended is replaced here.
		if (Timethread.getState() == Thread.State.TERMINATED) {
			Timethread = new Thread(run);
		}
		// start() on a thread that is already running throws IllegalThreadStateException; it is
		// ignored here, so the live loop simply continues with the new count.
		try {
			Timethread.start();
		} catch (Exception e) {

		}

		RotateAnimation rotate1 = new RotateAnimation(0f, 359f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// Repeats until clearAnimation. 359 degrees avoids showing the same frame at 0 and 360
		// twice.
		rotate1.setRepeatCount(RotateAnimation.INFINITE);
		rotate1.setInterpolator(new LinearInterpolator());
		// 0.5秒转一圈
		rotate1.setDuration(500);
		iv_search.startAnimation(rotate1);
	}

	// 倒计时 方法
	Runnable run = new Runnable() {

		@Override
		public void run() {
			// Starting from 10, this posts message 3 ten times, one second apart, then stops the
			// scan and posts message 1. Message 2 sets the count to 0, which ends the loop within
			// one sleep.
			while (countdown.get() > 0) {
				scanHandler.sendEmptyMessage(3);
				countdown.decrementAndGet();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			bluetoothManagerUtil.scanLeDevice(false);
			scanHandler.sendEmptyMessage(1);
		}
	};

	/**
	 * Created on the main thread when the activity is constructed, so every message runs on the UI
	 * thread. Messages 1 and 3 come from the countdown thread and message 2 from a row tap.
	 */
	Handler scanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// obj must be a Boolean; a null obj would throw when it is unboxed.
				boolean isResult = (Boolean) msg.obj;
				if (!isResult) {
					hashMap = new HashMap<String, String>();
				}
				break;
			// 倒计时停止扫描
			case 1:
				iv_search.clearAnimation();
				tv_search.setText("搜索完成");
				break;
			case 2:		//重新搜索刷新列表
				lists.clear();
				tv_search.setText("搜索完成");
				// Ends the countdown loop, which then posts message 1 as well.
				countdown.set(0);
				iv_search.clearAnimation();
				ShowWaitDialog.showWaitDialog(context, "请稍候...");
				bluetoothManagerUtil.scanLeDevice(false);
				app.start_right(address);
				// Once saved, the address blocks further searches and makes the bound-device row
				// appear.
				SPUtils.put(context, "device_address", address);
				deviceListAdapter.notifyDataSetChanged();
				break;
			case 3:
				tv_search.setText("正在搜索...");
				break;
				
			default:
				break;
			}
		}
	};

	@Override
	public void blueCallBack(final HashMap<String, String> hashMap) {
		if (null != hashMap) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {

					try {
						for (Map<String, String> map : lists) {
							// A map without "device_address" throws here; the catch below logs it
							// and the device is not added.
							if (map.get("device_address").equals(hashMap.get("device_address"))) {
								return;
							}
						}

						lists.add(hashMap);

						deviceListAdapter.notifymDataSetChanged(lists);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Both actions close the wait dialog; only the status text differs.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			Log.e("tag", "blueconnect  action" + action);
			//有设备连接断开
			if (action.equals("Bluecontect")) {
				ShowWaitDialog.DismissWaitDialog();
				tv_search.setText("搜索设备");
			}
			
			else if (action.equals("Contected")) {
				
				ShowWaitDialog.DismissWaitDialog();
				tv_search.setText("已连接");
			
			}
		}
	};

	@SuppressLint({ "HandlerLeak", "ShowToast" })
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Bluecontect");
		intentFilter.addAction("Contected");
		// 1000 is the highest priority an application filter may use, so this receiver comes first
		// for ordered broadcasts of these actions.
		intentFilter.setPriority(1000);
		return intentFilter;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("tag", "blueconnect   ondestory  ");
		ShowWaitDialog.DismissWaitDialog();
		// Clearing the static handler stops other classes from posting redraws to a destroyed
		// activity.
		tvhandler = null;
		if (null != mGattUpdateReceiver)
			unregisterReceiver(mGattUpdateReceiver);
	}


}
