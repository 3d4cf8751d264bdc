/*
 * Shows one day's totals from a local table as a bar chart of twelve values, a progress ring and
 * three figures in step, calorie and distance units. The user can move between days and pick which
 * unit drives the ring, and broadcasts keep today's figures current. onCreateView posts LOAD_DATA,
 * which measures the views, adds the chart, reads every row into bushu and time, starts the
 * stepHandler chain that builds the ring, registers the receiver and starts a repeating Write_ble
 * timer. setData, setYuanData and the receiver share date, showdate, last, diff, setangle and the
 * selected state of the three layouts. Every conversion uses 0.11 calories per step and
 * app.Buchang times 0.000001 kilometres per step, in either direction. onDestroy cancels the
 * timers, the receiver and the handler callbacks that LOAD_DATA and stepHandler set up.
 */
package com.telbevo.hurubar.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevo.hurubar.application.HuruBarApplication;
import com.telbevo.hurubar.sql.step_timeDB;
import com.telbevo.hurubar.util.DateUtil;
import com.telbevo.hurubar.util.MathUtils;
import com.telbevo.hurubar.util.SPUtils;
import com.telbevo.hurubar.util.T;
import com.telbevo.hurubar.view.JibuviewDrawRect;
import com.telbevo.hurubar.view.JibuviewYuan;
import com.telbevo.hurubra.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks from the two day arrows and the three mode layouts; the mode layout that is
 * selected decides the unit of tvNumber, tv_max and the ring in every method below.
 */
public class Fragment_two extends Fragment implements View.OnClickListener {
	Context context;
	RelativeLayout rel, rel_play = null;
	ImageView ima, ivLeft, ivRight;
	LinearLayout TwolyBushu, TwolyCal, TwolyLucheng;
	TextView textView1, TwotvBushu, TwotvCal, TwotvLucheng, tvType,
			tvBar, tvNumber, tv_riqi, tv_max;
	/**
	 * Stays null until the rel_play post inside LOAD_DATA has run, so setData either checks it or
	 * catches the failure.
	 */
	JibuviewDrawRect jibuview = null;
	/**
	 * time[i] is the yyyy-MM-dd text from cursor column 0 of row i, and bushu[i] holds that row's
	 * columns 1 to 12; setData picks row i by matching time[i] against date.
	 */
	String[] time = null;
	int[][] bushu = null;
	int width, height, relWidth, relHeight, imageWidth, imageHeight;
	HuruBarApplication app;
	Handler handler;
	/**
	 * setData only finds a row when date is in the yyyy年MM月dd日 form it formats time[i] into;
	 * onClick moves date and showdate together so both name the same day.
	 */
	String date;
	Timer timer = null, yuanTimer = null;
	private Date showdate;
	step_timeDB step_timedB;
	/**
	 * bushuall and max are the sum and the largest of the matched row's twelve values; setangle is
	 * the ring angle from 0 to 360, written by setData, setYuanData and stepHandler before each
	 * ring update.
	 */
	int bushuall = 0, max = 0, setangle = 0;

	JibuviewYuan jibuviewYuan;
	public static String mtarSetp = null, mtarCal = null, mtarLucheng = null;
	/**
	 * Targets read from SPUtils with default "5000"; each mode compares its own unit against its
	 * target, so the calorie target is in calories and the distance target in kilometres.
	 */
	int tarStepNim = 0, tarCalNim = 0, tarLuchengNim = 0;

	/**
	 * last is today's shown step count and diff its carried offset, both kept by reconcileLast;
	 * LOAD_DATA zeroes them when the stored ExitDate is not today.
	 */
	int last = 0, diff = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("tag", "--------fragment-two--------onCreateView----------");
		// Inflated without a parent, so the returned view is attached by the fragment machinery.
		View layout = inflater.inflate(R.layout.fragment_two, null);
		app = (HuruBarApplication) getActivity().getApplication();
		// The 0x51 command goes out with 0x01 here and with 0x00 in onDestroy.
		app.Write_ble(0x51, 0x01);
		context = getActivity();
		handler = new Handler();
		step_timedB = new step_timeDB(context);
		init(layout);
		// The 500 ms delay lets the layout be measured first; setUserVisibleHint may cancel and
		// post LOAD_DATA again before it runs.
		handler.postDelayed(LOAD_DATA, 500);
		return layout;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.e("tag", "--two-setUserVisibleHint   " + isVisibleToUser);
		// Only the pending start-up load is dropped. Nothing else is paused here. It is posted
		// again when the page is shown before it has run; timer is set once it has.
		if (!isVisibleToUser) {
			if (handler != null)
				handler.removeCallbacks(LOAD_DATA);
		} else if (handler != null && timer == null) {
			handler.removeCallbacks(LOAD_DATA);
			handler.postDelayed(LOAD_DATA, 500);
		}
	}

	public void init(View v) {
		// Both the text and the Date form start at today, which is the only day ivRight will not
		// move past.
		date = DateUtil.getCurrentDate();
		showdate = new Date();
		rel_play = (RelativeLayout) v.findViewById(R.id.rel_play);
		rel = (RelativeLayout) v.findViewById(R.id.rel);

		ima = (ImageView) v.findViewById(R.id.imageViewjj);

		TwolyBushu = (LinearLayout) v.findViewById(R.id.TwolyBushu);
		tvBar = (TextView) v.findViewById(R.id.tvBar);
		TwolyCal = (LinearLayout) v.findViewById(R.id.TwolyCal);
		TwolyLucheng = (LinearLayout) v.findViewById(R.id.TwolyLucheng);
		TwolyBushu.setOnClickListener(this);
		TwolyCal.setOnClickListener(this);
		TwolyLucheng.setOnClickListener(this);
		tv_riqi = (TextView) v.findViewById(R.id.tv_riqi);
		tv_max = (TextView) v.findViewById(R.id.tv_max);
		tvNumber = (TextView) v.findViewById(R.id.tvNumber);

		textView1 = (TextView) v.findViewById(R.id.textView1);// 初始化文字版的提醒

		ivLeft = (ImageView) v.findViewById(R.id.ivLeft);
		ivLeft.setOnClickListener(this);
		ivRight = (ImageView) v.findViewById(R.id.ivRight);
		ivRight.setOnClickListener(this);
		// tvNumber must hold a number from the start, because setYuanData parses its text.
		tvNumber.setText(String.valueOf(last));
		SetTextWarm(last);
		// Integer.valueOf throws NumberFormatException if a stored target is not a whole number.
		tarStepNim = Integer.valueOf(
				SPUtils.get(context, "TarBushu", "5000").toString()).intValue();
		tarCalNim = Integer.valueOf(
				SPUtils.get(context, "TarCal", "5000").toString()).intValue();
		tarLuchengNim = Integer.valueOf(
				SPUtils.get(context, "TarLucheng", "5000").toString())
				.intValue();

		TwotvBushu = (TextView) v.findViewById(R.id.TwotvBushu);
		TwotvCal = (TextView) v.findViewById(R.id.TwotvCal);
		TwotvLucheng = (TextView) v.findViewById(R.id.TwotvLucheng);
		tvType = (TextView) v.findViewById(R.id.tvType);

		// Step mode starts selected; every mode check below falls through to nothing when no
		// layout is selected.
		TwolyBushu.setSelected(true);
		tvBar.setText("目标"
				+ SPUtils.get(context, "TarBushu", "5000").toString());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivLeft:
			// Going back has no lower bound; a day with no row falls into the no-data branch of
			// setData.
			date = DateUtil.getDateString(date, -1, context);
			showdate = DateUtil.dateAddDay(showdate, -1);
			setData();
			setYuanData();
			break;
		case R.id.ivRight:
			// Compares only the yyyy-MM-dd part, so moving forward stops at today whatever the
			// time of day.
			if (!DateUtil.toDateYYYYMMDD(showdate).equals(
					DateUtil.toDateYYYYMMDD(new Date()))) {
				showdate = DateUtil.dateAddDay(showdate, 1);
				date = DateUtil.getDateString(date, 1, context);
				setData();
				setYuanData();
			} else
				T.showShort(context, "已是最新日期！");
			break;
		case R.id.TwolyBushu:
			// Exactly one mode layout is selected after each of these cases.
			TwolyBushu.setSelected(true);
			TwolyCal.setSelected(false);
			TwolyLucheng.setSelected(false);
			tvBar.setText("目标"
					+ SPUtils.get(context, "TarBushu", "5000").toString());
			tvType.setText("步数");

			// The target is read again so a value stored after init is used; setData then redraws
			// the figures and the ring in the new unit.
			tarStepNim = Integer.valueOf(
					SPUtils.get(context, "TarBushu", "5000").toString())
					.intValue();
			setData();
			break;
		case R.id.TwolyCal:
			TwolyBushu.setSelected(false);
			TwolyCal.setSelected(true);
			TwolyLucheng.setSelected(false);
			tvBar.setText("目标"
					+ SPUtils.get(context, "TarCal", "5000").toString());
			tvType.setText("消耗");

			tarCalNim = Integer.valueOf(
					SPUtils.get(context, "TarCal", "5000").toString())
					.intValue();
			setData();

			break;
		case R.id.TwolyLucheng:
			TwolyBushu.setSelected(false);
			TwolyCal.setSelected(false);
			TwolyLucheng.setSelected(true);
			tvBar.setText("目标"
					+ SPUtils.get(context, "TarLucheng", "5000").toString());
			tvType.setText("路程");

			tarLuchengNim = Integer.valueOf(
					SPUtils.get(context, "TarLucheng", "5000").toString())
					.intValue();
			setData();
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the three figures and the ring angle from whatever number tvNumber currently shows,
	 * read in the unit of the selected mode; it is called after setData on a day change and after
	 * the receiver has written a new count.
	 */
	public void setYuanData() {
		if (TwolyBushu.isSelected()) {

			// Step mode always writes a whole number into tvNumber, which Integer.valueOf needs
			// here.
			int stepNum = Integer.valueOf(tvNumber.getText().toString().trim())
					.intValue();
			TwotvBushu.setText(tvNumber.getText().toString().trim() + "步");
			// For example 2000 steps give 220 calories, and with app.Buchang 60 they give 0.12
			// kilometres.
			TwotvCal.setText(MathUtils.getTwoCount(stepNum * 0.11) + "卡路里");
			TwotvLucheng.setText(MathUtils.getTwoCount((Integer
					.valueOf(app.Buchang) * stepNum * 0.000001))
					+ "公里");// 根据 步长修改

			// Zero gives 0, a target of 0 or a reached target gives a full 360, and otherwise the
			// angle is the truncated share; for example 1234 steps against 5000 give 88.
			if (stepNum == 0)
				setangle = 0;
			else if (stepNum != 0 && (tarStepNim == 0 || stepNum >= tarStepNim))
				setangle = 360;
			else if (stepNum < tarStepNim)
				setangle = (int) (stepNum / (double) tarStepNim * 360);

		} else if (TwolyCal.isSelected()) {
			// The shown number is calories here, so steps are that number divided by 0.11; for
			// example 330 calories give 3000 steps.
			TwotvCal.setText(MathUtils.getTwoCount(Double.valueOf(
					tvNumber.getText().toString().trim()).doubleValue())
					+ "卡路里");
			TwotvBushu.setText(MathUtils.getZeroCount(Double.valueOf(
					tvNumber.getText().toString().trim()).doubleValue() / 0.11)
					+ "步");
			TwotvLucheng.setText(MathUtils.getTwoCount(Double.valueOf(
					tvNumber.getText().toString().trim()).doubleValue() / 0.11
					* Integer.valueOf(app.Buchang) * 0.000001)
					+ "公里");// 根据 步长修改
			Double calNum = Double.valueOf(tvNumber.getText().toString().trim())
					.doubleValue();

			if (calNum == 0.00)
				setangle = 0;
			else if (calNum != 0.00 && (tarCalNim == 0 || calNum >= tarCalNim))
				setangle = 360;
			else if (calNum < tarCalNim)
				setangle = (int) (calNum / tarCalNim * 360);

		} else if (TwolyLucheng.isSelected()) {
			// The shown number is kilometres, so steps are kilometres divided by app.Buchang and
			// by 0.000001; for example 0.35 with app.Buchang 70 gives 5000 steps and 550 calories.
			TwotvLucheng.setText(MathUtils.getTwoCount(Double.valueOf(
					tvNumber.getText().toString().trim()).doubleValue())
					+ "公里");
			TwotvBushu.setText(MathUtils.getZeroCount(Double.valueOf(
					tvNumber.getText().toString().trim()).doubleValue()
					/ Integer.valueOf(app.Buchang) / 0.000001)
					+ "步");// 根据 步长修改
			TwotvCal.setText(MathUtils.getTwoCount(Double.valueOf(
					tvNumber.getText().toString().trim()).doubleValue()
					/ Integer.valueOf(app.Buchang) / 0.000001 * 0.11)
					+ "卡路里");
			Double lu = Double.valueOf(tvNumber.getText().toString().trim())
					.doubleValue();
			if (lu == 0.00)
				setangle = 0;
			else if (lu != 0.00 && (tarLuchengNim == 0 || lu >= tarLuchengNim))
				setangle = 360;
			else if (lu < tarLuchengNim)
				setangle = (int) (lu / tarLuchengNim * 360);

		}

		// jibuviewYuan is created only by stepHandler message 1, so before that the angle is just
		// kept in setangle.
		if (jibuviewYuan != null)
			jibuviewYuan.setnewView(setangle);

	}

	/**
	 * Runs once per page load on the main thread; setUserVisibleHint and onDestroy treat a
	 * non-null timer as the sign that it has run.
	 */
	private Runnable LOAD_DATA = new Runnable() {
		@Override
		public void run() {

			// The post runs after rel_play has been laid out, so getWidth and getHeight return the
			// measured size used to build the chart.
			rel_play.post(new Runnable() {
				@Override
				public void run() {
					width = rel_play.getWidth();
					height = rel_play.getHeight();
					jibuview = new JibuviewDrawRect(getActivity(), width,
							height, null);

					synchronized (jibuview) {
						jibuview.setZOrderOnTop(true);
						rel_play.addView(jibuview);
					}
				}
			});

			// Measuring ima and then sending message 0 starts the chain 0, 1, 2 in stepHandler;
			// the ring needs both the image size and the rel size.
			ima.post(new Runnable() {
				@Override
				public void run() {
					imageWidth = ima.getWidth();
					imageHeight = ima.getHeight();
					stepHandler.sendEmptyMessage(0);

				}
			});

			// Column 0 of each row is the day text and columns 1 to 12 the twelve chart values.
			Cursor cu = step_timedB.queryAll(getActivity());
			int i = 0;
			if (cu.getCount() > 0) {
				bushu = new int[cu.getCount()][12];
				time = new String[cu.getCount()];
				while (cu.moveToNext()) {
					for (int x = 1; x < 13; x++)
						bushu[i][x - 1] = cu.getInt(x);

					time[i] = cu.getString(0);

					i++;
				}
			} else {
				// An empty array makes the row loop in setData run zero times, so it goes straight
				// to its no-data branch.
				time = new String[0];
			}
			cu.close();

			// setData runs on the UI thread through handler, whose callbacks onDestroy removes.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setData();
				}
			}, 500);

			// Registered here and unregistered in onDestroy only when timer is set, which happens
			// a few lines later in this same run.
			mRegisterReceiver();

			/** 如果今天不是上次的日期 那就不把记录的值继承过来 */
			if (!SPUtils.get(context, "ExitDate", "").equals(
					DateUtil.getCurrentDate())) {
				// This reset happens before the delayed setData runs, so reconcileLast starts from
				// zero on a new day.
				last = 0;
				diff = 0;
			}

			// 每隔5分钟 发送一次
			timer = new Timer();
			// The task runs on the Timer's own thread, first after 500 ms and then every 300000
			// ms, and only calls Write_ble.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					app.Write_ble(0x52, 0x01);
				}
			}, 500, 300000);

		}

	};

	/**
	 * Builds the ring in three steps: message 0 measures rel, message 1 sums the shown day and
	 * adds the ring, message 2 repaints it.
	 */
	Handler stepHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Posting to rel waits for its layout so relWidth and relHeight are real sizes
				// before the ring is made.
				rel.post(new Runnable() {
					@Override
					public void run() {
						relWidth = rel.getWidth();
						relHeight = rel.getHeight();
						stepHandler.sendEmptyMessage(1);
					}
				});
				break;
			case 1:

				// Sums columns 1 to 13 of every row that queryDay returns for the shown date.
				Cursor cursor = step_timedB.queryDay(getActivity(), date);
				int all = 0;
				while (cursor.moveToNext()) {
					for (int i = 1; i < 14; i++) {
						all += cursor.getInt(i);
					}
				}
				cursor.close();

				// For example all 3000 against a step target of 5000 gives an angle of 216.
				if (TwolyBushu.isSelected()) {

					if (all == 0)
						setangle = 0;
					else if (all != 0
							&& (tarStepNim == 0 || all >= tarStepNim))
						setangle = 360;
					else
						setangle = (int) (all / (double) tarStepNim * 360);

				} else if (TwolyCal.isSelected()) {
					// The sum is turned into calories first; for example all 3000 gives 330
					// calories, and against a target of 5000 that gives an angle of 23.
					if (all * 0.11 == 0.00)
						setangle = 0;
					else if ((all * 0.11) != 0.00
							&& (tarCalNim == 0 || (all * 0.11) >= tarCalNim))
						setangle = 360;
					else
						setangle = (int) ((all * 0.11) / tarCalNim * 360);

				} else if (TwolyLucheng.isSelected()) {
					// The sum is turned into kilometres with app.Buchang; for example app.Buchang
					// 60 and all 5000 give 0.3, which against a target of 5000 truncates to an
					// angle of 0.
					if ((Integer.valueOf(app.Buchang) * all / 1000000.0) == 0)
						setangle = 0;
					else if ((Integer.valueOf(app.Buchang) * all / 1000000.0) != 0.00
							&& (tarLuchengNim == 0 || (Integer
									.valueOf(app.Buchang) * all / 1000000.0) >= tarLuchengNim))
						setangle = 360;
					else
						setangle = (int) ((double) all
								* Integer.valueOf(app.Buchang)
								/ 1000000 / tarLuchengNim * 360);// 根据 步长修改
				}

				// A new ring is added on every message 1; setData and setYuanData later change
				// only its angle through setnewView.
				jibuviewYuan = new JibuviewYuan(getActivity(), relWidth,
						relHeight, imageWidth, imageHeight, setangle);
				rel.addView(jibuviewYuan);

				// Message 2 repaints the ring every 100 ms, until onDestroy cancels yuanTimer.
				if (yuanTimer != null)
					yuanTimer.cancel();
				yuanTimer = new Timer();
				yuanTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						stepHandler.sendEmptyMessage(2);
					}
				}, 100, 100);

				break;
			// Sent from the yuanTimer thread; the repaint itself happens here on the main thread.
			case 2:
				jibuviewYuan.invalidate();
				break;
			}
		}
	};

	@Override
	public void onPause() {
		Log.e("tag", "--------fragment-two--------onPause----------");
		super.onPause();
		// jibuviewYuan is null until message 1 has run, so the call can throw and is caught here.
		try {
			jibuviewYuan.play(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Sent even when LOAD_DATA never ran, since Write_ble 0x51 0x01 went out in onCreateView.
		app.Write_ble(0x51, 0x00);
		// Stops the message 2 repaints before the handler queue is cleared below.
		if (yuanTimer != null)
			yuanTimer.cancel();
		// LOAD_DATA registers the receiver and sets timer, so a page that never loaded has
		// neither to release.
		if (timer != null) {
			// 停止接受广播
			getActivity().unregisterReceiver(myReceiver);
			timer.cancel();
			timer = null;
		}
		if (handler != null) {
			// A null token removes every pending callback and message on this handler, including a
			// LOAD_DATA that has not run yet.
			handler.removeCallbacksAndMessages(null);
		}
	}

	// 为每天的图表放置数据
	private void setData() {
		// Shows the part of date after the year character; date must contain 年 or the index 1
		// lookup fails.
		tv_riqi.setText(date.split("年")[1]);
		// Becomes true only when a row of time matches date; otherwise the block after the loop
		// fills the screen.
		Boolean isok = false;
		for (int i = 0; i < time.length; i++) {
			try {
				// Each stored day is parsed as yyyy-MM-dd and reformatted to the yyyy年MM月dd日 form
				// of date, so the two can be compared as strings.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date smdate = sdf.parse(time[i]);
				SimpleDateFormat sdf_end = new SimpleDateFormat("yyyy年MM月dd日");
				if (date.equals(sdf_end.format(smdate))) {
					bushuall = 0;
					max = 0;
					// max drives the tv_max text and the chart scale, and bushuall is the day's
					// total used for days other than today.
					for (int x = 0; x < bushu[i].length; x++) {
						if (max < bushu[i][x])
							max = bushu[i][x];
						bushuall += bushu[i][x];
					}

					Log.e("abc",
							"setdata fragmentone  +"
									+ SPUtils.get(context, "step_number", "0")
									+ " last " + last);
					// Runs before the seeding below, so a stored live count takes priority; last
					// takes the table total only when it is still 0 afterwards.
					reconcileLast();

					if (TwolyBushu.isSelected()) {
						tv_max.setText(getResources().getString(R.string.max)
								+ max
								+ getResources().getString(R.string.step));

						// Today shows last, which broadcasts keep moving, while any other day
						// shows the table total bushuall.
						if (DateUtil.toDateYYYYMMDD(showdate).equals(
								DateUtil.toDateYYYYMMDD(new Date()))) {
							// bushuall is never negative for a sum of non-negative values, so this
							// seeds last whenever reconcileLast left it at 0.
							if (last == 0 && bushuall >= 0)
								last = bushuall;
							int stepNum = last;
							tvNumber.setText(String.valueOf(stepNum));
							SetTextWarm(last);
							TwotvBushu.setText(stepNum + "步");
							TwotvCal.setText(MathUtils.getTwoCount(stepNum
									* 0.11)
									+ "卡路里");
							TwotvLucheng.setText(MathUtils
									.getTwoCount(Integer.valueOf(app.Buchang)
											* stepNum * 0.000001)
									+ "公里");// 根据 步长修改

							if (stepNum == 0)
								setangle = 0;
							else if (stepNum != 0
									&& (tarStepNim == 0 || stepNum >= tarStepNim))
								setangle = 360;
							else if (stepNum < tarStepNim)
								setangle = (int) (stepNum / (double) tarStepNim * 360);

						} else {

							// Past days use bushuall for the number, the three figures and the
							// angle, and ignore last.
							tvNumber.setText(String.valueOf(bushuall));
							SetTextWarm(bushuall);

							TwotvBushu.setText(tvNumber.getText().toString()
									.trim() + "步");
							TwotvCal.setText(MathUtils.getTwoCount(bushuall
									* 0.11)
									+ "卡路里");
							TwotvLucheng.setText(MathUtils
									.getTwoCount(bushuall
											* Integer.valueOf(app.Buchang)
											* 0.000001) + "公里");// 根据 步长修改

							if (bushuall == 0)
								setangle = 0;
							else if (bushuall != 0
									&& (tarStepNim == 0 || bushuall >= tarStepNim))
								setangle = 360;
							else if (bushuall < tarStepNim)
								setangle = (int) (bushuall
										/ (double) tarStepNim * 360);
						}
					} else if (TwolyCal.isSelected()) {
						// The highest value of the twelve is shown converted to calories, for
						// example 800 gives 88.
						tv_max.setText(getResources().getString(R.string.max)
								+ MathUtils.getTwoCount(max * 0.11)
								+ getResources().getString(R.string.kcal));

						if (DateUtil.toDateYYYYMMDD(showdate).equals(
								DateUtil.toDateYYYYMMDD(new Date()))) {
							if (last == 0 && bushuall >= 0)
								last = bushuall;

							int calNum = last;
							tvNumber.setText(MathUtils
									.getTwoCount(calNum * 0.11));
							SetTextWarm(last);
							TwotvCal.setText(MathUtils
									.getTwoCount(calNum * 0.11) + "卡路里");
							TwotvBushu.setText(calNum + "步");
							TwotvLucheng.setText(MathUtils
									.getTwoCount(Integer.valueOf(app.Buchang)
											* calNum * 0.000001)
									+ "公里");// 根据 步长修改

							// For example 1000 steps give 110 calories; against a target of 5000
							// that is an angle of 7.
							if ((calNum * 0.11) == 0.00)
								setangle = 0;
							else if ((calNum * 0.11) != 0.00
									&& (tarCalNim == 0 || (calNum * 0.11) >= tarCalNim))
								setangle = 360;
							else if ((calNum * 0.11) < tarCalNim)
								setangle = (int) (calNum * 0.11 / tarCalNim * 360);

						} else {

							tvNumber.setText(MathUtils
									.getTwoCount(bushuall * 0.11));
							SetTextWarm(bushuall);

							TwotvCal.setText(MathUtils
									.getTwoCount(bushuall * 0.11) + "卡路里");
							TwotvBushu.setText(bushuall + "步");
							TwotvLucheng.setText(MathUtils
									.getTwoCount(bushuall
											* Integer.valueOf(app.Buchang)
											* 0.000001) + "公里");// 根据 步长修改

							if ((bushuall * 0.11) == 0.00)
								setangle = 0;
							else if ((bushuall * 0.11) != 0.00
									&& (tarCalNim == 0 || (bushuall * 0.11) >= tarCalNim))
								setangle = 360;
							else if ((bushuall * 0.11) < tarCalNim)
								setangle = (int) ((bushuall * 0.11) / tarCalNim * 360);
						}
					} else if (TwolyLucheng.isSelected()) {
						// The highest value is shown in kilometres, for example 800 with
						// app.Buchang 50 gives 0.04.
						tv_max.setText(getResources().getString(R.string.max)
								+ MathUtils.getTwoCount(max
										* Integer.valueOf(app.Buchang) * 0.000001)
								+ getResources().getString(R.string.lucheng));

						if (DateUtil.toDateYYYYMMDD(showdate).equals(
								DateUtil.toDateYYYYMMDD(new Date()))) {
							if (last == 0 && bushuall >= 0)
								last = bushuall;

							// Kilometres keep their fraction: app.Buchang 70 and 10000 steps give 0.7.
							double lu = last
									* Integer.valueOf(app.Buchang) * 0.000001;
							tvNumber.setText(MathUtils.getTwoCount(lu));
							SetTextWarm(last);

							TwotvLucheng.setText(MathUtils.getTwoCount(lu) + "公里");
							TwotvBushu.setText(last + "步");
							TwotvCal.setText(MathUtils.getTwoCount(last * 0.11)
									+ "卡路里");

							if (lu == 0)
								setangle = 0;
							else if (lu != 0
									&& (tarLuchengNim == 0 || lu >= tarLuchengNim))
								setangle = 360;
							else if (lu < tarLuchengNim) {
								setangle = (int) (lu / tarLuchengNim * 360);
								Log.e("abc", "setangle29  " + setangle);
							}
						} else {

							tvNumber.setText(MathUtils.getTwoCount(bushuall
									* Integer.valueOf(app.Buchang) * 0.000001));
							TwotvLucheng.setText(MathUtils.getTwoCount(bushuall
									* Integer.valueOf(app.Buchang) * 0.000001)
									+ "公里");
							TwotvBushu.setText(bushuall + "步");
							SetTextWarm(bushuall);
							TwotvCal.setText(MathUtils
									.getTwoCount((bushuall * 0.11)) + "卡路里");
							double lu = bushuall
									* Integer.valueOf(app.Buchang) * 0.000001;

							if (lu == 0)
								setangle = 0;
							else if (lu != 0
									&& (tarLuchengNim == 0 || lu >= tarLuchengNim))
								setangle = 360;
							else if (lu < tarLuchengNim) {
								setangle = (int) (lu / tarLuchengNim * 360);
								Log.e("abc", "setangle29  " + setangle);
							}
						}
					}

					// Marks the day as found so the no-data block below is skipped.
					isok = true;
					Log.e("abc", "setdata jibuview " + jibuview + " bushu[i] "
							+ i + " " + bushu[i]);
					// The chart gets the matched row and its largest value for scaling.
					if (jibuview != null && bushu[i] != null)
						jibuview.setnewview(bushu[i], max);

					if (jibuviewYuan != null)
						jibuviewYuan.setnewView(setangle);
				}
			} catch (ParseException e) {

				e.printStackTrace();
			}

		}

		/** 如果没有数据的时候 今天 */
		if (!isok) {
			// Today can still have a count from broadcasts even with no stored row, so it is shown
			// from last; any other day shows zeros.
			if (DateUtil.toDateYYYYMMDD(showdate).equals(
					DateUtil.toDateYYYYMMDD(new Date()))) {

				// With no row to seed from, last comes only from diff and the stored step_number.
				reconcileLast();

				if (TwolyBushu.isSelected()) {
					// max still holds whatever the last matched row set, since this branch does
					// not reset it.
					tv_max.setText(getResources().getString(R.string.max) + max
							+ getResources().getString(R.string.step));

					int stepNum = last;
					tvNumber.setText(String.valueOf(stepNum));
					SetTextWarm(last);
					TwotvBushu.setText(stepNum + "步");
					TwotvCal.setText(MathUtils.getTwoCount(stepNum * 0.11)
							+ "卡路里");
					TwotvLucheng.setText(MathUtils.getTwoCount(Integer
							.valueOf(app.Buchang) * stepNum * 0.000001)
							+ "公里");// 根据 步长修改

					if (stepNum == 0)
						setangle = 0;
					else if (stepNum != 0
							&& (tarStepNim == 0 || stepNum >= tarStepNim))
						setangle = 360;
					else if (stepNum < tarStepNim)
						setangle = (int) (stepNum / (double) tarStepNim * 360);
				} else if (TwolyCal.isSelected()) {
					tv_max.setText(getResources().getString(R.string.max)
							+ MathUtils.getTwoCount(max * 0.11)
							+ getResources().getString(R.string.kcal));

					tvNumber.setText(MathUtils.getTwoCount(last * 0.11));
					SetTextWarm(last);

					TwotvCal.setText(MathUtils.getTwoCount(last * 0.11) + "卡路里");
					TwotvBushu.setText(last + "步");
					TwotvLucheng.setText(MathUtils.getTwoCount(last
							* Integer.valueOf(app.Buchang) * 0.000001)
							+ "公里");// 根据 步长修改

					if ((last * 0.11) == 0.00)
						setangle = 0;
					else if ((last * 0.11) != 0.00
							&& (tarCalNim == 0 || (last * 0.11) >= tarCalNim))
						setangle = 360;
					else if ((last * 0.11) < tarCalNim)
						setangle = (int) ((last * 0.11) / tarCalNim * 360);

				} else if (TwolyLucheng.isSelected()) {

					tv_max.setText(getResources().getString(R.string.max)
							+ MathUtils.getTwoCount(max
									* Integer.valueOf(app.Buchang) * 0.000001)
							+ getResources().getString(R.string.lucheng));
					double lu = last * Integer.valueOf(app.Buchang) * 0.000001;
					tvNumber.setText(MathUtils.getTwoCount(lu));
					SetTextWarm(last);
					TwotvLucheng.setText(MathUtils.getTwoCount(lu) + "公里");
					TwotvBushu.setText(last + "步");
					TwotvCal.setText(last * 0.11 + "卡路里");

					if (lu == 0)
						setangle = 0;
					else if (lu != 0
							&& (tarLuchengNim == 0 || lu >= tarLuchengNim))
						setangle = 360;
					else if (lu < tarLuchengNim) {
						setangle = (int) (lu / tarLuchengNim * 360);
						Log.e("abc", "setangle29  " + setangle);
					}

				}

				if (jibuviewYuan != null)
					jibuviewYuan.setnewView(setangle);

			} else {
				// Only the number and the figures are zeroed here; setangle and the ring are left
				// as they were.
				tvNumber.setText("0");
				TwotvLucheng.setText("0" + "公里");
				TwotvBushu.setText("0" + "步");
				TwotvCal.setText("0" + "卡路里");
				if (TwolyBushu.isSelected())
					tv_max.setText(getResources().getString(R.string.max) + "0"
							+ getResources().getString(R.string.step));
				else if (TwolyCal.isSelected())
					tv_max.setText(getResources().getString(R.string.max) + "0"
							+ getResources().getString(R.string.kcal));

				else if (TwolyLucheng.isSelected())
					tv_max.setText(getResources().getString(R.string.max) + "0"
							+ getResources().getString(R.string.lucheng));
			}

			// Clears the chart for a day with no row; when jibuview is still null the exception is
			// caught and logged.
			try {
				jibuview.setnewview(null, 0.00f);
			} catch (Exception e) {
				e.printStackTrace();
				T.showShort(getActivity(), "没有数据");
			}
		}

	}

	/**
	 * Reconciles the stored live count "step_number" with last; diff holds the steps counted
	 * before the live count last started again. A stored value that falls below last is added on
	 * top once, e.g. last 500 and stored 100 give diff 500 and last 600, and stored 100 again
	 * keeps 600. Otherwise last is diff plus the stored value, e.g. last 300, diff 0 and stored
	 * 500 give last 500.
	 */
	private void reconcileLast() {
		// Integer.valueOf throws NumberFormatException if the stored value is not a whole number.
		int stored = Integer.valueOf(SPUtils.get(context, "step_number", "0").toString());
		if (stored + diff < last)
			diff = last;
		last = diff + stored;
	}

	/**
	 * Both actions are handled by myReceiver, which must be registered before it gets any
	 * broadcast.
	 */
	private void mRegisterReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("step_number"); // 只有持有相同的action的接受者才能接收此广播
		filter.addAction("synchronization_over"); // 只有持有相同的action的接受者才能接收此广播
		getActivity().registerReceiver(myReceiver, filter);
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// A new live count only changes the screen while today is shown; past days keep their
			// table totals.
			if ("step_number".equals(intent.getAction())) {

				if (DateUtil.toDateYYYYMMDD(showdate).equals(
						DateUtil.toDateYYYYMMDD(new Date()))) {
					if (TwolyBushu.isSelected()) {

						// tvNumber is written first in the selected unit because setYuanData
						// parses that text to rebuild the figures and the angle.
						tvNumber.setText(SPUtils.get(context, "step_number", "0").toString());
					} else if (TwolyCal.isSelected()) {
						tvNumber.setText(MathUtils.getTwoCount(Double.valueOf(
								SPUtils.get(context, "step_number", "0").toString()).doubleValue() * 0.11));
					} else if (TwolyLucheng.isSelected()) {
						// For example a stored count of 5000 with app.Buchang 70 shows 0.35.
						tvNumber.setText(MathUtils.getTwoCount(Double.valueOf(
								SPUtils.get(context, "step_number", "0").toString()).doubleValue() * 0.000001
								* Double.valueOf(app.Buchang)));// 根据 步长修改
					}

					setYuanData();
					// The reminder uses the raw stored count, whatever unit tvNumber shows.
					SetTextWarm(Integer.valueOf(SPUtils.get(context,"step_number", "0").toString()));

				}

			}
			if ("synchronization_over".equals(intent.getAction())) {
				// Reloads every row the same way LOAD_DATA does and then redraws the shown day
				// with setData.
				Cursor cu = step_timedB.queryAll(getActivity());
				int i = 0;
				// With no rows, bushu and time keep what they held before.
				if (cu.getCount() > 0) {
					bushu = new int[cu.getCount()][12];
					time = new String[cu.getCount()];
					while (cu.moveToNext()) {
						for (int x = 1; x < 13; x++)
							bushu[i][x - 1] = cu.getInt(x);
						time[i] = cu.getString(0);
						i++;
					}
				}
				cu.close();
				setData();
			}

		}

	};

	/** 显示提醒文字 */
	public void SetTextWarm(int l) {

		// Picks one of five texts by count bands: below 1000, 1000 to 1999, 2000 to 4999, 5000 to
		// 9999, and 10000 or more; for example 4999 gets the third.
		if (l < 1000)
			textView1.setText(Html.fromHtml("<img src = '2130837578'/>"
					+ getResources().getString(R.string.fragment_warm_one),
					getImageGetterInstance(), null));
		else if (l < 2000 && l >= 1000)
			textView1.setText(Html.fromHtml("<img src = '2130837578'/>"
					+ getResources().getString(R.string.fragment_warm_two),
					getImageGetterInstance(), null));
		else if (l < 5000 && l >= 2000)
			textView1.setText(Html.fromHtml("<img src = '2130837578'/>"
					+ getResources().getString(R.string.fragment_warm_three),
					getImageGetterInstance(), null));
		else if (l < 10000 && l >= 5000)
			textView1.setText(Html.fromHtml("<img src = '2130837578'/>"
					+ getResources().getString(R.string.fragment_warm_four),
					getImageGetterInstance(), null));
		else if (l >= 10000)
			textView1.setText(Html.fromHtml("<img src = '2130837578'/>"
					+ getResources().getString(R.string.fragment_warm_five),
					getImageGetterInstance(), null));

	}

	/**
	 * Returns a new getter for each call; Html.fromHtml asks it for the drawable of each img tag
	 * in the text.
	 */
	public Html.ImageGetter getImageGetterInstance() {

		return new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// 根据字体大小设置图片大小
				int fontH = (int) (getResources().getDimension(
						R.dimen.activity_horizontal_margin) * 1.5);

				// The img source is taken as a drawable resource id, so it must be a decimal
				// number.
				int id = Integer.parseInt(source);
				Drawable drawable = getResources().getDrawable(id);
				// The width keeps the drawable's width-to-height ratio at the font height. A width
				// that comes out 0 falls back to the intrinsic width.
				int width = (int) ((float) drawable.getIntrinsicWidth()
						/ drawable.getIntrinsicHeight()
						* fontH);
				if (width == 0)
					width = drawable.getIntrinsicWidth();

				// For example an intrinsic size of 40 by 20 with fontH 30 gives bounds 60 by 30.
				drawable.setBounds(0, 0, width, fontH);
				return drawable;
			}
		};

	}

}
