/*
 * Shows today's step total, distance, average speed and two derived counts, plus the best day on
 * record and its year and month. onCreate opens step_timeDB, and init binds the views and starts a
 * Timer that makes handb recompute today's figures every minute. onStart starts a Handler ticker
 * that rewrites tvContectTime each second from HuruBarApplication.ContectTimeStart, and it fills
 * in the best-day views from all stored rows. handb parses tvContectTime's "HH:MM:SS" text to get
 * hours for the speed, so it relies on the format showTimeCount produces. onDestroy stops both the
 * ticker and the Timer.
 */
package com.telbevo.hurubar;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telbevo.hurubar.application.HuruBarApplication;
import com.telbevo.hurubar.sql.step_timeDB;
import com.telbevo.hurubar.util.DateUtil;
import com.telbevo.hurubar.util.MathUtils;
import com.telbevo.hurubra.R;

import java.util.Timer;
import java.util.TimerTask;

/*
 * 我的成就界面
 */
public class AchieveActivity extends Activity{
	
	private Handler acStepTimeHandler;
	private Runnable acTicker;
	TextView tvContectTime,atv_bushu,atv_lucheng,atv_pingjun,tvHight,tv_year,tv_month,tv_xiaohaonumber,tv_luchengnumber;
	HuruBarApplication app;
	TextView tvHightbushu,tvHightCal;
	
	
	Context context;
	String sudu;
	
	step_timeDB step_timedB;
	int[][] dayShuju;
	String[] DateTime;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achieve);
		/*获取系统版本号*/
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		app = (HuruBarApplication) getApplication();
		context = this;
		step_timedB = new step_timeDB(context);
		
		init();
	}
	
	private String date;
	
	
	//定义消息处理Handler
	Handler handb = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Columns 1 to 12 of each row are copied into the same array, so with several rows
			// only the last one counts; with no rows the total stays 0.
			Cursor c = step_timedB.queryDay(context, date);
			int shuju_bushu_a = 0;
			int[] shuju_bushu=new int[12];
			
			while (c.moveToNext()) { 
				for (int i = 1; i < 13; i++)
				{
					shuju_bushu[i-1] = c.getInt(i);
				}
			
			}
			
			for (int j = 0; j < shuju_bushu.length; j++) {
				shuju_bushu_a += shuju_bushu[j];
			}
			
			
			c.close();

			
			atv_bushu.setText(shuju_bushu_a+"");
			// Distance is steps × Buchang × 0.000001, e.g. 10000 steps with Buchang 70 gives 0.7
			// before getTwoCount formats it.
			atv_lucheng.setText(MathUtils.getTwoCount(Double.valueOf(shuju_bushu_a)*Integer.valueOf(app.Buchang)*0.000001)+"");
			String times = tvContectTime.getText().toString();
			// 连接时长换算为小时
			double c1 = Double.valueOf(times.split(":")[0])+Double.valueOf(times.split(":")[1])/60.0+Double.valueOf(times.split(":")[2])/3600.0; 
			// The c1 check keeps a zero connection time from dividing the distance; e.g. 0.7 / 1.5
			// ≈ 0.467 before formatting.
			if (atv_lucheng.getText().toString()!=null&&c1!=0) {
				sudu = MathUtils.getTwoCount(Double.valueOf(atv_lucheng.getText().toString())/c1);
			}else {
				sudu = "0";
			}
			atv_pingjun.setText(sudu);
			
			// Steps × 0.11, then divided by 150; e.g. 10000 steps gives 1100 / 150 ≈ 7.33 before
			// getZeroCount formats it.
			tv_xiaohaonumber.setText(MathUtils.getZeroCount(Double.valueOf(MathUtils.getTwoCount(shuju_bushu_a*0.11)) / 150.0)+"");
			// Distance × 1000 / 400; e.g. 0.7 gives 1.75 before formatting.
			tv_luchengnumber.setText(MathUtils.getZeroCount(Double.valueOf(atv_lucheng.getText().toString()) * 1000 / 400.0)+"");
		}
	};
	
	
	
	Timer dbTimer;
	
	public void init()
	{
		date = DateUtil.getCurrentDateyyyymmdd();
		
		tvContectTime = (TextView) findViewById(R.id.tvContectTime);
		atv_bushu = (TextView) findViewById(R.id.atv_bushu);
		atv_lucheng = (TextView) findViewById(R.id.atv_lucheng);
		atv_pingjun = (TextView) findViewById(R.id.atv_pingjun);
		tvHight = (TextView) findViewById(R.id.tvHight);
		tv_year = (TextView) findViewById(R.id.tv_year);
		tv_month = (TextView) findViewById(R.id.tv_month);
		tv_xiaohaonumber = (TextView) findViewById(R.id.tv_xiaohaonumber);
		tv_luchengnumber = (TextView) findViewById(R.id.tv_luchengnumber);
		tvHightbushu = (TextView) findViewById(R.id.tvHightbushu);
		tvHightCal = (TextView) findViewById(R.id.tvHightCal);
		
		dbTimer = new Timer();
		// The first run comes after 500 ms and then one every 60000 ms; the Timer thread only
		// sends a message, and handb does the view updates.
		dbTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				handb.sendMessage(new Message());
			}
		},500,1000*60);
	}
	
	
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The ticker of an earlier start is stopped before a new one takes its place.
		if (acTicker != null) {
			acStepTimeHandler.removeCallbacks(acTicker);
		}
		acStepTimeHandler = new Handler();
		acTicker = new Runnable() {
			public void run() {
				String s = showTimeCount(System.currentTimeMillis() - HuruBarApplication.ContectTimeStart);
				Log.e("tag", "------achieveactivity-----tvContectTime---"+tvContectTime+"-----ContectTime---"+s+"---atv_bushu-"+atv_bushu);
				tvContectTime.setText(s);
				long now = SystemClock.uptimeMillis();
				// Aligns each tick to the next whole second of uptime, e.g. now = 12345 schedules
				// 13000.
				long next = now + (1000 - now % 1000); // change to 1,000 for seconds or 60,000 for minutes 
				acStepTimeHandler.postAtTime(this, next);
			}
		};
		acTicker.run();
		
		
		
		Cursor c = step_timedB.queryAll(context);
		// Rows get 13 slots but only 12 are filled, so slot 12 stays 0 and adds nothing to the
		// 13-slot sums below.
		dayShuju = new int[c.getCount()][13];
		DateTime = new String[c.getCount()];
		try {
			
			int i = 0;
			while (c.moveToNext()) {
				for (int j = 1; j < 13; j++) {
						dayShuju[i][j-1] = c.getInt(j);
				}
				DateTime[i] = c.getString(0);
				i++;
			}
			
			int[] step_day = new int[c.getCount()];
			
			for (int j = 0; j < step_day.length; j++) {
				for (int j2 = 0; j2 < 13; j2++) {
					step_day[j] = step_day[j]+dayShuju[j][j2];
				}
			}
			
			// With no rows, step_day[0] throws; the outer catch closes the cursor and the best-day
			// views keep their layout text.
			int m = step_day[0];
			for (int j = 0; j < step_day.length; j++) {
				
				if (m < step_day[j]) {
					m = step_day[j];
				}
				
			}
			
			tvHightbushu.setText(m+"");
			tvHightCal.setText(m*0.11+"");
			
			String dt = "";
			String d = "";
			for (int j = 0; j < step_day.length; j++) {
				// On a tie, the earliest row with the top total is the one shown.
				if (m == step_day[j]) {
					Log.e("abc", "achieve=== datetime  "+DateTime[j]+" --i-"+j);
					try {
						// The stored date is split on "-": the first part becomes the year and the
						// second the month; if the split fails, both stay empty.
						dt = DateTime[j].split("-")[0];
						d = DateTime[j].split("-")[1];
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
			
			tv_year.setText(dt);
			tv_month.setText(d+"月");
			
			tvHight.setText(dt+"年"+d+"月");
			
			c.close();
			
		} catch (Exception e) {
			c.close();
		}
		
		// Without right_ble the ticker stops after its first run, so the connection time shown
		// stays at that value.
		if (app.right_ble == null) {
			acStepTimeHandler.removeCallbacks(acTicker);
		}
		
	}
	
	/**
	 * Formats milliseconds as zero-padded HH:MM:SS by prefixing "0" and keeping the last two
	 * characters; e.g. 3723000 gives "01:02:03". From 360000000 ms (100 hours) on, it returns
	 * "00:00:00".
	 */
	public String showTimeCount(long time){ 
		if(time >= 360000000){
		return "00:00:00"; 
		}
		 long hourc = time /3600000;
		 String hour = "0" +hourc ;
		 hour = hour.substring(hour.length()-2, hour.length());
		 long minuec = (time-hourc*3600000)/(60000);
		 String minue = "0"+minuec;
		 minue = minue.substring(minue.length()-2, minue.length());
		 long secc = (time-hourc*3600000-minuec*60000)/1000;
		 String sec = "0"+secc;
		 sec = sec.substring(sec.length()-2, sec.length());
		 return hour+":"+minue+":"+sec;

		}
	
	
	
	
	
	public void AchieveBtn(View v)
	{
		switch (v.getId()) {
		case R.id.iv_achieve_right:
			finish();
			break;

		default:
			break;
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Both timers must stop here, or they keep posting to this finished activity's views.
		if (acTicker != null) {
			acStepTimeHandler.removeCallbacks(acTicker);
		}
		//取消Timer调度的计时器任务
        if (dbTimer != null)
        {
        	dbTimer.cancel();
        	dbTimer = null;
        }
	}
	
	
	
}
