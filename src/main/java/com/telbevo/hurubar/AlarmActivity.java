/*
 * Shows the alarm screen with an optional remark and starts a repeating vibration. If the
 * Bluetooth LE service class is among the running services, it sends a command through the
 * application object. The confirm button cancels the vibration, sends a second command and closes
 * the screen. A back key-up is consumed, so the default back handling never runs on key-up.
 * Destroying the screen also stops the vibration.
 */
package com.telbevo.hurubar;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telbevo.hurubar.application.HuruBarApplication;
import com.telbevo.hurubra.R;

import java.util.List;

/**
 * Full-screen screen shown when an alarm goes off. It keeps vibrating until the user presses the
 * confirm button or the screen is destroyed.
 */
public class AlarmActivity extends Activity{
	private Button btnEnsure;
	private Vibrator vibrator;
	private TextView tvRemark;
	HuruBarApplication app ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.activity_alarm);
		app=(HuruBarApplication)getApplication();
		btnEnsure=(Button)findViewById(R.id.btn_ensure);
		btnEnsure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // vibrator is assigned later in onCreate, but a click can only arrive after
		        // onCreate returns, so it is set by then.
		        vibrator.cancel();
				app.Write_ble_cancle(0x62, 0xC0, 0x01);
				finish();
			}
		});
		tvRemark=(TextView)findViewById(R.id.tv_remark);
		// When the "remark" extra is absent, the remark view is hidden instead of showing empty
		// text.
		String remark=getIntent().getStringExtra("remark");
		if(remark!=null){
			tvRemark.setText(remark);
		}else{
			tvRemark.setVisibility(View.GONE);
		}
		//获取系统震动服务
		vibrator=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		//震动到时间
		vibrator.vibrate(new long[]{200,200},0);
		// The loop below keeps going after a match, but the flag only ever turns true, so the
		// result is the same.
		ActivityManager myManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);

		// Integer.MAX_VALUE asks for every running service, so the class-name search cannot miss
		// the service because of a size limit.
		List<RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
		boolean serviceRunning = false;
		for(int i = 0 ; i<runningService.size();i++){
			if(runningService.get(i).service.getClassName().equals("com.telbevo.hurubar.ble.R_BluetoothLeService")){
				serviceRunning = true;
			}
		}
		  if(serviceRunning==true){
		   app.Write_ble_type(0x62, 0xC0, 0x01, 0x01,0x32);
		  }

		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true marks the back key-up as handled, so the default back handling does not
		// run and the user must use the confirm button.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen closed without the confirm button stops vibrating too.
		vibrator.cancel();
	}

}
