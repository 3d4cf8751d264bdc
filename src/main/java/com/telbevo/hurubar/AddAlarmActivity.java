/*
 * Edits or creates an alarm: two NumberPickers hold the hour and minute, and a repeat mode picks
 * the days (every day, weekdays, or custom days ticked in seven checkboxes). The chosen mode is
 * kept in SPUtils under "ly_add_select" and restored in init. Every mode writes into the shared
 * mDaysOfWeek, through SetDay or through single-day checkbox clicks. An "alarm_id" extra of -1
 * means a new alarm; any other id is loaded through Alarms.getAlarm, and the screen closes if no
 * such alarm exists. saveAlarm builds an Alarm from the pickers and mDaysOfWeek and hands it to
 * Alarms. The static helpers turn an alarm time into a toast giving the time left.
 */
package com.telbevo.hurubar;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.telbevo.hurubar.alarm.Alarm;
import com.telbevo.hurubar.alarm.Alarms;
import com.telbevo.hurubar.alarm.ToastMaster;
import com.telbevo.hurubar.numberpi.NumberPicker;
import com.telbevo.hurubar.util.SPUtils;
import com.telbevo.hurubra.R;

/*
 * 添加闹钟界面
 */
public class AddAlarmActivity extends PreferenceActivity {


    Context context;
    LinearLayout ly_everyday,ly_week,ly_my,ly_setting_my_week;
    ImageView iv_everyday,iv_week,iv_my;
    
    CheckBox cbOne,cbTwo,cbThree,cbFour,cbFir,cbStu,cbSun;
    
    
    private int mId;
    private int mHour;
    private int mMinutes;
    private boolean mTimePickerCancelled;
    private Alarm mOriginalAlarm;
    
    NumberPicker nphour = null;
    NumberPicker npmin = null;
    int hour = 0,min = 0;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
      /*获取系统版本号*/
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
        
        setContentView(R.layout.activity_add_alarm_clock);
        context = this;
        init();
    }

    public void init()
    {
    	ly_everyday = (LinearLayout) findViewById(R.id.ly_everyday);
    	ly_week = (LinearLayout) findViewById(R.id.ly_week);
    	ly_my = (LinearLayout) findViewById(R.id.ly_my);
    	
    	ly_setting_my_week = (LinearLayout) findViewById(R.id.ly_setting_my_week);
    	
    	iv_everyday = (ImageView) findViewById(R.id.iv_everyday);
    	iv_week = (ImageView) findViewById(R.id.iv_week);
    	iv_my = (ImageView) findViewById(R.id.iv_my);
    	
    	cbOne = (CheckBox) findViewById(R.id.cbOne);
    	cbTwo = (CheckBox) findViewById(R.id.cbTwo);
    	cbThree = (CheckBox) findViewById(R.id.cbThree);
    	cbFour = (CheckBox) findViewById(R.id.cbFour);
    	cbFir = (CheckBox) findViewById(R.id.cbFir);
    	cbStu = (CheckBox) findViewById(R.id.cbStu);
    	cbSun = (CheckBox) findViewById(R.id.cbSun);
    	
		// The pickers must be bound and given their ranges here, because updatePrefs below pushes
		// the alarm's hour and minute into them.
		nphour = (NumberPicker) findViewById(R.id.add_alarm_hour);
		npmin = (NumberPicker) findViewById(R.id.add_alarm_min);
		
		nphour.setLable("时");
		nphour.setMaxValue(23);
		nphour.setMinValue(0);
		nphour.setFocusable(true);
		nphour.setFocusableInTouchMode(true);

		npmin.setLable("分");
		npmin.setMaxValue(59);
		npmin.setMinValue(0);
		npmin.setFocusable(true);
		npmin.setFocusableInTouchMode(true);
    	
    	// Absent preference defaults to every day. The custom branch does not call SetDay, so
    	// mDaysOfWeek keeps the value it was constructed with until a click changes it; a stored
    	// value outside the three modes leaves every view as laid out.
    	if (SPUtils.get(context, "ly_add_select", "ly_everyday").equals("ly_everyday")) {
    		iv_everyday.setVisibility(View.VISIBLE);
    		iv_week.setVisibility(View.GONE);
    		iv_my.setVisibility(View.GONE);
    		
    		ly_everyday.setSelected(true);
    		ly_week.setSelected(false);
    		ly_my.setSelected(false);
    		
    		ly_setting_my_week.setVisibility(View.GONE);
    		
    		SetDay(true,true,true,true,true,true,true);
		}else if (SPUtils.get(context, "ly_add_select", "ly_everyday").equals("ly_week")) {
			iv_everyday.setVisibility(View.GONE);
    		iv_week.setVisibility(View.VISIBLE);
    		iv_my.setVisibility(View.GONE);
    		
    		ly_everyday.setSelected(false);
    		ly_week.setSelected(true);
    		ly_my.setSelected(false);
    		
    		ly_setting_my_week.setVisibility(View.GONE);
    		
    		SetDay(true,true,true,true,true,false,false);
		}else if (SPUtils.get(context, "ly_add_select", "ly_everyday").equals("ly_my")) {
			iv_everyday.setVisibility(View.GONE);
    		iv_week.setVisibility(View.GONE);
    		iv_my.setVisibility(View.VISIBLE);
    		
    		ly_setting_my_week.setVisibility(View.VISIBLE);
    		
    		ly_everyday.setSelected(false);
    		ly_week.setSelected(false);
    		ly_my.setSelected(true);
		}
    	
    	// A missing extra also yields -1 and is treated as a new alarm.
    	mId = getIntent().getIntExtra("alarm_id", -1);
        Log.v("dev_tag", "In SetAlarm, alarm id = " + mId);
        
        Alarm alarm;
        if (mId == -1) {
            alarm = new Alarm();
        } else {
            alarm = Alarms.getAlarm(getContentResolver(), mId);
            // Bad alarm, bail to avoid a NPE.
            if (alarm == null) {
                finish();
                return;
            }
        }
        mOriginalAlarm = alarm;
        updatePrefs(mOriginalAlarm);
        getListView().setItemsCanFocus(true);

        // A new alarm starts as cancelled, so the back key does not save it unless onTimeSet runs
        // first; an existing alarm is saved on back. The back icon handled in AddAlarmBtn closes
        // without saving in either case.
        if (mId == -1) {
            mTimePickerCancelled = true;
        }
    }
    
    String One = "",Two = "",Three = "",Four = "",Five = "",Six = "",Seven = "",Result = "";
    
    /**
     * Dispatches on the clicked view's id: mode rows switch the repeat mode and store it,
     * checkboxes toggle one day, and the save button saves and closes.
     */
    public void AddAlarmBtn(View v)
    {
    	switch (v.getId()) {
		case R.id.iv_add_alarm_back:
			finish();
			break;
			
		case R.id.ly_everyday:
			ly_everyday.setSelected(true);
    		ly_week.setSelected(false);
    		ly_my.setSelected(false);
    		iv_everyday.setVisibility(View.VISIBLE);
    		iv_week.setVisibility(View.GONE);
    		iv_my.setVisibility(View.GONE);
    		ly_setting_my_week.setVisibility(View.GONE);
    		
    		SPUtils.put(context, "ly_add_select", "ly_everyday");
    		
    		SetDay(true,true,true,true,true,true,true);
    		
			break;
			
		case R.id.ly_week:
		    
    		ly_everyday.setSelected(false);
    		ly_week.setSelected(true);
    		ly_my.setSelected(false);
    		iv_everyday.setVisibility(View.GONE);
    		iv_week.setVisibility(View.VISIBLE);
    		iv_my.setVisibility(View.GONE);
    		
    		ly_setting_my_week.setVisibility(View.GONE);
    		
    		SPUtils.put(context, "ly_add_select", "ly_week");
    		
    		SetDay(true,true,true,true,true,false,false);
    		
			break;
			
		case R.id.ly_my:
		    
    		ly_everyday.setSelected(false);
    		ly_week.setSelected(false);
    		ly_my.setSelected(true);
    		iv_everyday.setVisibility(View.GONE);
    		iv_week.setVisibility(View.GONE);
    		iv_my.setVisibility(View.VISIBLE);
    		
    		ly_setting_my_week.setVisibility(View.VISIBLE);
    		
    		SPUtils.put(context, "ly_add_select", "ly_my");
    		// Custom mode reapplies the current checkbox states, so switching back to it restores
    		// the days ticked earlier.
    		SetDay(cbOne.isChecked(),cbTwo.isChecked(),cbThree.isChecked(),cbFour.isChecked(),cbFir.isChecked(),cbStu.isChecked(),cbSun.isChecked());
    		
			break;
			
		case R.id.cbOne:
			Log.e("tag", "cbOne.isChecked()   "+cbOne.isChecked());
			if (cbOne.isChecked()) {
				One = "周一";
				// Indexes 0 to 6 follow the checkboxes in SetDay's parameter order, from cbOne to
				// cbSun.
				mDaysOfWeek.set(0, true);
			}else {
				One = "";
				mDaysOfWeek.set(0, false);
			}
			break;
			
		case R.id.cbTwo:
			if (cbTwo.isChecked()) {
				Two = "周二";
				mDaysOfWeek.set(1, true);
			}else {
				Two = "";
				mDaysOfWeek.set(1, false);
			}
			break;
			
		case R.id.cbThree:
			if (cbThree.isChecked()) {
				Three = "周三";
				mDaysOfWeek.set(2, true);
			}else {
				Three = "";
				mDaysOfWeek.set(2, false);
			}
			break;
			
		case R.id.cbFour:
			if (cbFour.isChecked()) {
				Four = "周四";
				mDaysOfWeek.set(3, true);
			}else {
				Four = "";
				mDaysOfWeek.set(3, false);
			}
			break;
			
		case R.id.cbFir:
			if (cbFir.isChecked()) {
				Five = "周五";
				mDaysOfWeek.set(4, true);
			}else {
				Five = "";
				mDaysOfWeek.set(4, false);
			}
			break;
			
		case R.id.cbStu:
			if (cbStu.isChecked()) {
				Six = "周六";
				mDaysOfWeek.set(5, true);
			}else {
				Six = "";
				mDaysOfWeek.set(5, false);
			}
			break;
			
		case R.id.cbSun:
			if (cbSun.isChecked()) {
				Seven = "周日";
				mDaysOfWeek.set(6, true);
			}else {
				Seven = "";
				mDaysOfWeek.set(6, false);
			}
			break;
			
		case R.id.add_alarm_save:
			saveAlarm();
			finish();
			break;
			
		default:
			break;
		}
    }
    
    

    /**
     * Copies id and time from the loaded alarm so that saveAlarm later updates this alarm rather
     * than adding a new one.
     */
    private void updatePrefs(Alarm alarm) {
        mId = alarm.id;
        mHour = alarm.hour;
        mMinutes = alarm.minutes;
        
        updateTime();
    }

    @Override
    public void onBackPressed() {
        if (!mTimePickerCancelled) {
            saveAlarm();
        }
        finish();
    }

    /**
     * Setting a time clears the cancelled flag, so leaving with the back key saves the alarm.
     */
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        mTimePickerCancelled = false;
        mHour = hourOfDay;
        mMinutes = minute;
        updateTime();
    }

    private void updateTime() {
    	nphour.setValue(mHour);
		npmin.setValue(mMinutes);
    }
    

    /**
     * The hour and minute come from the pickers as they are now, not from mHour and mMinutes, so
     * any scroll the user made is saved. alarm.daysOfWeek is the same object as mDaysOfWeek, not a
     * copy.
     */
    private long saveAlarm() {
        Alarm alarm = new Alarm();
        alarm.id = mId;
        alarm.hour = nphour.getValue();
        alarm.minutes= npmin.getValue();
        alarm.daysOfWeek = mDaysOfWeek;

        long time;
        if (alarm.id == -1) {
            time = Alarms.addAlarm(this, alarm);
            // addAlarm populates the alarm with the ID it generated
            mId = alarm.id;
        } else {
            time = Alarms.setAlarm(this, alarm);
        }

        return time;
    }
    
    /**
     * Computes the next trigger time for the given time and days with Alarms.calculateAlarm, then
     * shows the same toast as the overload below.
     */
    static void popAlarmSetToast(Context context, int hour, int minute,
            Alarm.DaysOfWeek daysOfWeek) {
        popAlarmSetToast(context,
                Alarms.calculateAlarm(hour, minute, daysOfWeek)
                        .getTimeInMillis());
    }
    
    
    public static void popAlarmSetToast(Context context, long timeInMillis) {
    	String toastText = formatToast(context, timeInMillis);
    	Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
    	ToastMaster.setToast(toast);
    	toast.show();
    }
    
    /**
     * Splits the delay until the alarm into days, hours and minutes. For example, 26 h 5 min
     * (93,900,000 ms) gives hours 26 and minutes 1565 % 60 = 5, then days 1 and hours 2.
     */
    static String formatToast(Context context, long timeInMillis) {
        long delta = timeInMillis - System.currentTimeMillis();
        long hours = delta / (1000 * 60 * 60);
        long minutes = delta / (1000 * 60) % 60;
        long days = hours / 24;
        hours = hours % 24;
        
        // Zero units become empty strings, and a count of one uses the singular resource.
        String daySeq = (days == 0) ? "" :
                (days == 1) ? context.getString(R.string.day) :
                context.getString(R.string.days, Long.toString(days));
                
        String minSeq = (minutes == 0) ? "" :
                (minutes == 1) ? context.getString(R.string.minute) :
                context.getString(R.string.minutes, Long.toString(minutes));
                
        String hourSeq = (hours == 0) ? "" :
                (hours == 1) ? context.getString(R.string.hour) :
                context.getString(R.string.hours, Long.toString(hours));
        
        boolean dispDays = days > 0;
        boolean dispHour = hours > 0;
        boolean dispMinute = minutes > 0;
        
        // Each part shown sets one bit (days 1, hours 2, minutes 4), so the example above picks
        // index 7; the alarm_set array needs eight entries, one per combination.
        int index = (dispDays ? 1 : 0) |
                (dispHour ? 2 : 0) |
                (dispMinute ? 4 : 0);
        
        String[] formats = context.getResources().getStringArray(R.array.alarm_set);
        return String.format(formats[index], daySeq, hourSeq, minSeq);
    }
    
    
    
    /**
     * Field initializers run when the activity is constructed, so this exists before onCreate even
     * though it is declared down here.
     */
    private Alarm.DaysOfWeek mDaysOfWeek = new Alarm.DaysOfWeek(0);
    
  //获取星期几重复
    public Alarm.DaysOfWeek getDaysOfWeek() {
        return mDaysOfWeek;
    }
    
    /**
     * Overwrites all seven days at once, with index 0 as the first argument through index 6 as the
     * last.
     */
    public void SetDay(boolean isOne,boolean isTwo,boolean isThree,boolean isFour,boolean isFive,boolean isSix,boolean isSeven)
    {
    	if (isOne) {
    		mDaysOfWeek.set(0, true);
		}else {
    		mDaysOfWeek.set(0, false);
		}
    	
    	if (isTwo) {
    		mDaysOfWeek.set(1, true);
		}else {
    		mDaysOfWeek.set(1, false);
		}
    	
    	if (isThree) {
    		mDaysOfWeek.set(2, true);
		}else {
    		mDaysOfWeek.set(2, false);
		}
    	
    	if (isFour) {
    		mDaysOfWeek.set(3, true);
		}else {
    		mDaysOfWeek.set(3, false);
		}
    	
    	if (isFive) {
    		mDaysOfWeek.set(4, true);
		}else {
    		mDaysOfWeek.set(4, false);
		}
    	
    	if (isSix) {
    		mDaysOfWeek.set(5, true);
		}else {
    		mDaysOfWeek.set(5, false);
		}
    	
    	if (isSeven) {
    		mDaysOfWeek.set(6, true);
		}else {
    		mDaysOfWeek.set(6, false);
		}
    	
    }
}
