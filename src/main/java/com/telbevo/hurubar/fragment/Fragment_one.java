/*
 * Drives a control screen that sends mode, duration and strength commands over Bluetooth through
 * the application object's Write_ble_* methods, and shows connection and battery broadcasts in its
 * icons. User choices are saved with SPUtils and read back in initView, so the screen and later
 * writes agree across restarts: bar 1–3, mode 1–6, minutes 1–60 and strength. Every command path
 * checks the saved "btn_start" flag first. When it is true, the selected bar gets a type write and
 * the other two bars get cancel writes. Mode 6 instead starts a Handler chain (StartHandler,
 * runnable, StopHandler) that steps through modes every 12 seconds until the chosen minutes are
 * used up.
 */
package com.telbevo.hurubar.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telbevo.hurubar.BlueContectActivity;
import com.telbevo.hurubar.application.HuruBarApplication;
import com.telbevo.hurubar.util.SPUtils;
import com.telbevo.hurubar.util.T;
import com.telbevo.hurubar.view.CircleLayout;
import com.telbevo.hurubra.R;

/**
 * Listens to clicks on its own views and to CircleLayout item clicks and selections. Both
 * CircleLayout callbacks map circle positions 0–5 to modes 1–6 in the same way and then resend the
 * mode if running.
 */
public class Fragment_one extends Fragment implements View.OnClickListener, CircleLayout.OnItemSelectedListener,
        CircleLayout.OnItemClickListener {
    Context context;
    CircleLayout circleLayout;
    /**
     * Session length in minutes, kept between 1 and 60 by the time buttons. initView parses it
     * back from tv_time's text, so the "MM:00" format and this value must stay in step.
     */
    int time = 0;
    /**
     * Current mode 1–6 chosen on the circle. It stays 0 when nothing was saved under "check", and
     * 0 matches no case in InitStockStype. The value 6 switches every send path to the timed chain
     * instead of a single type write.
     */
    int ckeck = 0;
    SeekBar seek_bar_str;
    /**
     * Bar selectors. After initView exactly one is selected when the stored choice is 1–3, and
     * every write path picks its target code from whichever one is selected: left 128, middle 192,
     * right 64.
     */
    ImageView right_bar, middle_bar, left_bar, center_iv;
    RelativeLayout downLayout_tj;
    public ImageButton main_one_battery;
    ImageButton time_down, time_add,image_down_tj;
    public TextView tv_main_one_battery;
    TextView tv_time;
    ImageView image_up_tj;
    ImageView main_paipaida_image,main_xuanxuanting_image,main_titigao_image,
            main_tuituishang_image,main_bobowu_image,main_zhuanzhuanmei_image;
    ImageView main_blue_connect;
    /**
     * Application object that holds the Bluetooth write methods and the shared isContect text. It
     * is set in onCreateView before initView runs.
     */
    HuruBarApplication app;

    /**
     * 接收蓝牙状态、电量等广播并更新UI
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every branch touches views or fields set in initView, so the receiver is registered
            // in onCreateView after initView and removed in onDestroy.
            final String action = intent.getAction();
            Log.e("abc", "------action-----" + action);
            // A disconnect shows the off icon and the empty battery icon. setBindIcon also stores
            // "blue_sign_no", which initView reads the next time the view is created.
            if ("com.layne.right.ACTION_GATT_DISCONNECTED_A".equals(action)) {
                setBindIcon(0);
                setBattery(main_one_battery, 0);
            } else if ("com.layne.right.ACTION_GATT_SERVICES_DISCOVERED_A".equals(action)) {
                setBindIcon(1);
            } else if (action.equals("btn_start")) {
                center_iv.setSelected(true);
                center_iv.setImageResource(R.drawable.main_circle_pause);
            } else if ("electric".equals(action)) {

                // The level is read from storage under "right_electric", not from the intent. The
                // sender must therefore save it there before broadcasting, or the old value is
                // shown.
                int battery = (Integer) SPUtils.get(context, "right_electric", 0);
                setBattery(main_one_battery, battery);
                tv_main_one_battery.setText(battery + "%");
            } else if ("Contected".equals(action)) {
                // Stores the connected text in the shared app field and saves it under
                // "tv_contect". When BlueContectActivity.tvhandler is set, it also sends that
                // handler an empty message 0 before switching the icon on.
                app.isContect = getResources().getString(R.string.tv_contected);
                SPUtils.put(context, "tv_contect", app.isContect);
                if(BlueContectActivity.tvhandler!=null){
                    BlueContectActivity.tvhandler.sendEmptyMessage(0);
                }

                setBindIcon(1);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("tag", "--------fragment-noe--------onCreateView----------");
        View v = inflater.inflate(R.layout.fragment_one, null);
        // context and app must be set before initView, because initView reads saved values through
        // context at once.
        context = getActivity();
        app = (HuruBarApplication) getActivity().getApplication();
        initView(v);
        // 注册广播
        getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("tag", "--------fragment-noe--------onPause----------");
    }

    /**
     * Finds every view, wires the listeners and restores saved state. context must already be set
     * and main_blue_connect must be found before setBindIcon is called, which is why it is looked
     * up first.
     */
    public void initView(View v) {
        time_down = (ImageButton) v.findViewById(R.id.time_down);
        time_down.setOnClickListener(this);
        time_add = (ImageButton) v.findViewById(R.id.time_add);
        time_add.setOnClickListener(this);
        main_one_battery = (ImageButton) v.findViewById(R.id.main_one_battery);
        main_blue_connect = (ImageView) v.findViewById(R.id.main_blue_connect);
        main_blue_connect.setOnClickListener(this);
        tv_main_one_battery = (TextView) v.findViewById(R.id.tv_main_one_battery);
        // Both the battery text and the icon come from the saved "right_electric" level, which
        // defaults to 0, so a first launch shows 0% and the empty icon.
        tv_main_one_battery.setText(SPUtils.get(context, "right_electric", 0).toString() + "%");
        setBattery(main_one_battery, (Integer) SPUtils.get(context, "right_electric", 0));
        // Any saved value other than "blue_sign_no" shows the connected icon. A missing value
        // defaults to "blue_sign_no" and shows the off icon.
        if (SPUtils.get(context, "blue_sign", "blue_sign_no").equals("blue_sign_no")) {
            setBindIcon(0);
        } else {
            setBindIcon(1);
        }
        // -----------------------------以下为六个图标------------------------------
        main_paipaida_image=(ImageView) v.findViewById(R.id.main_paipaida_image);
        main_xuanxuanting_image=(ImageView) v.findViewById(R.id.main_xuanxuanting_image);
        main_titigao_image=(ImageView) v.findViewById(R.id.main_titigao_image);
        main_tuituishang_image=(ImageView) v.findViewById(R.id.main_tuituishang_image);
        main_bobowu_image=(ImageView) v.findViewById(R.id.main_bobowu_image);
        main_zhuanzhuanmei_image=(ImageView) v.findViewById(R.id.main_zhuanzhuanmei_image);

        // -----------------------------以下为自定义视图------------------------------
        circleLayout = (CircleLayout) v.findViewById(R.id.id_menulayout);
        circleLayout.setOnItemClickListener(this);
        circleLayout.setOnItemSelectedListener(this);
        center_iv = (ImageView) v.findViewById(R.id.center_iv);
        // A selected center_iv means idle, so the next click starts: the selection is the inverse
        // of the saved "btn_start" flag. Only the running case swaps the image; the idle image
        // comes from the layout.
        center_iv.setSelected(!(Boolean) SPUtils.get(context, "btn_start", false));
        if ((Boolean) SPUtils.get(context, "btn_start", false)) {
            center_iv.setImageResource(R.drawable.main_circle_start);
        }
        center_iv.setOnClickListener(this);
        image_up_tj = (ImageView) v.findViewById(R.id.image_up_tj);
        image_up_tj.setVisibility(View.INVISIBLE);
        image_up_tj.setOnClickListener(this);
        downLayout_tj = (RelativeLayout) v.findViewById(R.id.downLayout_tj);
        downLayout_tj.setVisibility(View.VISIBLE);
        image_down_tj = (ImageButton) v.findViewById(R.id.image_down_tj);
        image_down_tj.setOnClickListener(this);
        left_bar = (ImageView) v.findViewById(R.id.left_bar);
        left_bar.setOnClickListener(this);
        middle_bar = (ImageView) v.findViewById(R.id.middle_bar);
        middle_bar.setOnClickListener(this);
        right_bar = (ImageView) v.findViewById(R.id.right_bar);
        right_bar.setOnClickListener(this);
        // A bar choice of 1, 2 or 3 selects left, middle or right, and the default 2 picks the
        // middle bar. A stored value outside 1–3 leaves all three unselected, and then no write
        // path sends anything.
        if ((Integer) SPUtils.get(context, "choose_bar", 2) == 1) {
            left_bar.setSelected(true);
            middle_bar.setSelected(false);
            right_bar.setSelected(false);
        } else if ((Integer) SPUtils.get(context, "choose_bar", 2) == 2) {
            left_bar.setSelected(false);
            middle_bar.setSelected(true);
            right_bar.setSelected(false);
        } else if ((Integer) SPUtils.get(context, "choose_bar", 2) == 3) {
            left_bar.setSelected(false);
            middle_bar.setSelected(false);
            right_bar.setSelected(true);
        }
        tv_time = (TextView) v.findViewById(R.id.tv_time);
        // Example: a saved 5 shows "05:00", and the parse below turns "05" back into 5. The
        // default is 15 minutes, shown as "15:00".
        int t = (Integer) SPUtils.get(context, "time", 15);
        if (t < 10) {
            tv_time.setText("0" + t + ":00");
        } else {
            tv_time.setText(t + ":00");
        }
        time = Integer.valueOf(tv_time.getText().toString().trim().split(":")[0]);
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DS-DIGI.TTF");
        //给textView的setTypeface()方法设置新的字体集即可更改字体格式
        tv_time.setTypeface(typeFace);
        // --------------------强度seek---------------
        seek_bar_str = (SeekBar) v.findViewById(R.id.seek_bar_str);
        // Restores the last saved strength, default 50. Only the end of a drag sends it, through
        // sendStrongBroadcast.
        seek_bar_str.setProgress((Integer) SPUtils.get(context, "seek_bar_str", 50));
        seek_bar_str.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Fires once per drag, on release, so intermediate progress values are never sent.
                sendStrongBroadcast();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        // The same saved "check" value sets both the mode field and the animated icon. A value of
        // 0 leaves the layout's icons as they are.
        ckeck=Integer.valueOf(SPUtils.get(context, "check", 0).toString());
        // 加载六个动画图标
        InitStockStype(Integer.valueOf(SPUtils.get(context, "check", 0).toString()));
    }
    // ------加载以下六个图标正在进行的状态
    public void InitStockStype(int stockStyle) {
        // Case k starts the frame animation on one of the six icons and sets the other five to
        // still drawables, so only one icon animates at a time. The cast expects the anim resource
        // to load as an Animatable. Values outside 1–6 change nothing.
        switch (stockStyle) {
            case 1:
                main_paipaida_image.setImageDrawable(getActivity().getResources().getDrawable(R.anim.paipaida_anim));
                ((Animatable) main_paipaida_image.getDrawable()).start();
                main_xuanxuanting_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.xuanxuanting_bg));
                main_bobowu_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.zhuanzhuanmei_bg));
                main_titigao_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.titigao_bg));
                main_tuituishang_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.tuituishang_bg));
                main_zhuanzhuanmei_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.bobowu_bg));
                break;
            case 2:
                main_xuanxuanting_image.setImageDrawable(getActivity().getResources().getDrawable(R.anim.xuanxuanting_anim));
                ((Animatable) main_xuanxuanting_image.getDrawable()).start();
                main_paipaida_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.paipaida_bg));
                main_bobowu_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.zhuanzhuanmei_bg));
                main_titigao_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.titigao_bg));
                main_tuituishang_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.tuituishang_bg));
                main_zhuanzhuanmei_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.bobowu_bg));
                break;
            case 3:
                main_titigao_image.setImageDrawable(getActivity().getResources().getDrawable(R.anim.titigao_anim));
                ((Animatable) main_titigao_image.getDrawable()).start();
                main_xuanxuanting_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.xuanxuanting_bg));
                main_bobowu_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.zhuanzhuanmei_bg));
                main_paipaida_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.paipaida_bg));
                main_tuituishang_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.tuituishang_bg));
                main_zhuanzhuanmei_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.bobowu_bg));
                break;
            case 4:
                main_tuituishang_image.setImageDrawable(getActivity().getResources().getDrawable(R.anim.tuituishang_anim));
                ((Animatable)  main_tuituishang_image.getDrawable()).start();
                main_xuanxuanting_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.xuanxuanting_bg));
                main_bobowu_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.zhuanzhuanmei_bg));
                main_paipaida_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.paipaida_bg));
                main_titigao_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.titigao_bg));
                main_zhuanzhuanmei_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.bobowu_bg));
                break;
            case 5:
                main_bobowu_image.setImageDrawable(getActivity().getResources().getDrawable(R.anim.bobowu_anim));
                ((Animatable)  main_bobowu_image.getDrawable()).start();
                main_xuanxuanting_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.xuanxuanting_bg));
                main_paipaida_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.paipaida_bg));
                main_titigao_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.titigao_bg));
                main_tuituishang_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.tuituishang_bg));
                main_zhuanzhuanmei_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.bobowu_bg));
                break;
            case 6:
                main_zhuanzhuanmei_image.setImageDrawable(getActivity().getResources().getDrawable(R.anim.zhuanzhuanmei_anim));
                ((Animatable)  main_zhuanzhuanmei_image.getDrawable()).start();
                main_xuanxuanting_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.xuanxuanting_bg));
                main_bobowu_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.zhuanzhuanmei_bg));
                main_titigao_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.titigao_bg));
                main_tuituishang_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.tuituishang_bg));
                main_paipaida_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.paipaida_bg));
                break;
        }
    }

    // 强度广播
    protected void sendStrongBroadcast() {
        // Strength is sent and saved only while running. When idle, a drag moves the bar but
        // nothing is stored, so the next initView restores the earlier value. The first argument
        // is 99 here and 98 in the mode and cancel writes.
        if ((Boolean) SPUtils.get(context, "btn_start", false)) {
            SPUtils.put(context, "seek_bar_str", seek_bar_str.getProgress());
            if (left_bar.isSelected()) {
                app.Write_ble_Strong(99, 128, 1, seek_bar_str.getProgress());
            } else if (right_bar.isSelected()) {
                app.Write_ble_Strong(99, 64, 1, seek_bar_str.getProgress());
            } else if (middle_bar.isSelected()) {
                app.Write_ble_Strong(99, 192, 1, seek_bar_str.getProgress());
            }
        }
    }

    // 时间广播
    protected void sendTimeBroadcast() {
        // Resends the current mode with the new minutes after a time button click. Mode 6 restarts
        // the chain, which also resets the elapsed count. Any other mode stops a running chain,
        // cancels the two unselected bars and sends the type write to the selected one.
        if ((Boolean) SPUtils.get(context, "btn_start", false)) {
            //ckeck==6时用定时器循环切换模式
            if(ckeck==6){
                StartHandler();
            }else{
                if (handler != null) {
                    // StopHandler dereferences handler, so it is only called after this null
                    // check. It also cancels all three bars, and the writes below then restart the
                    // selected one.
                    StopHandler();
                }
                if (left_bar.isSelected()) {
                    app.Write_ble_cancle(98, 192, 1);
                    app.Write_ble_cancle(98, 64, 1);
                    app.Write_ble_type(98, 128, ckeck, time,seek_bar_str.getProgress());
                } else if (right_bar.isSelected()) {
                    app.Write_ble_cancle(98, 128, 1);
                    app.Write_ble_cancle(98, 192, 1);
                    app.Write_ble_type(98, 64, ckeck, time,seek_bar_str.getProgress());
                } else if (middle_bar.isSelected()) {
                    app.Write_ble_cancle(98, 128, 1);
                    app.Write_ble_cancle(98, 64, 1);
                    app.Write_ble_type(98, 192, ckeck, time,seek_bar_str.getProgress());
                }
            }

        }
    }
    @Override
    public void onItemClick(View view, int position, long id, String name) {
        if (position == 0) {
            ckeck=1;
            InitStockStype(ckeck);
        }else if (position == 5) {
            ckeck=6;
            InitStockStype(ckeck);
        }else if (position == 4) {
            ckeck=5;
            InitStockStype(ckeck);
        }else if (position == 3) {
            ckeck=4;
            InitStockStype(ckeck);
        }else if (position == 2) {
            ckeck=3;
            InitStockStype(ckeck);
        }else if (position == 1) {
            ckeck=2;
            InitStockStype(ckeck);
        }
        if ((Boolean) SPUtils.get(context, "btn_start", false)) {
            if(ckeck==6){
                StartHandler();
            }else{
                if (handler != null) {
                    StopHandler();
                }
                if (left_bar.isSelected()) {
                    app.Write_ble_cancle(98, 64, 1);
                    app.Write_ble_cancle(98, 192, 1);
                    app.Write_ble_type(98, 128, ckeck, time,
                            seek_bar_str.getProgress());
                } else if (middle_bar.isSelected()) {
                    app.Write_ble_cancle(98, 128, 1);
                    app.Write_ble_cancle(98, 64, 1);
                    app.Write_ble_type(98, 192, ckeck, time,
                            seek_bar_str.getProgress());
                } else if (right_bar.isSelected()) {
                    app.Write_ble_cancle(98, 128, 1);
                    app.Write_ble_cancle(98, 192, 1);
                    app.Write_ble_type(98, 64, ckeck, time,
                            seek_bar_str.getProgress());
                }
            }
        }
        // Saved even when idle, so the next start and the next initView use this mode.
        SPUtils.put(context, "check", ckeck);
    }


    @Override
    public void onItemSelected(View view, int position, long id, String name) {
        // Reads the layout's checked index rather than the callback's position argument. The
        // mapping to modes and the resend logic are the same as in onItemClick.
        int Checked = circleLayout.getChecked();
        if (Checked == 0) {
            ckeck=1;
            InitStockStype(ckeck);
        }else if (Checked == 5) {
            ckeck=6;
            InitStockStype(ckeck);
        }else if (Checked == 4) {
            ckeck=5;
            InitStockStype(ckeck);
        }else if (Checked == 3) {
            ckeck=4;
            InitStockStype(ckeck);
        }else if (Checked == 2) {
            ckeck=3;
            InitStockStype(ckeck);
        }else if (Checked == 1) {
            ckeck=2;
            InitStockStype(ckeck);
        }
        if ((Boolean) SPUtils.get(context, "btn_start", false)) {
            if(ckeck==6){
                StartHandler();
            }else{
                if (handler != null) {
                    StopHandler();
                }
                if (left_bar.isSelected()) {
                    app.Write_ble_cancle(98, 64, 1);
                    app.Write_ble_cancle(98, 192, 1);
                    app.Write_ble_type(98, 128, ckeck, time,
                            seek_bar_str.getProgress());
                } else if (middle_bar.isSelected()) {
                    app.Write_ble_cancle(98, 128, 1);
                    app.Write_ble_cancle(98, 64, 1);
                    app.Write_ble_type(98, 192, ckeck, time,
                            seek_bar_str.getProgress());
                } else if (right_bar.isSelected()) {
                    app.Write_ble_cancle(98, 128, 1);
                    app.Write_ble_cancle(98, 192, 1);
                    app.Write_ble_type(98, 64, ckeck, time,
                            seek_bar_str.getProgress());
                }
            }
        }
        SPUtils.put(context, "check", ckeck);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_bar:
                left_bar.setSelected(false);
                middle_bar.setSelected(false);
                right_bar.setSelected(true);
                // Each bar click saves 3, 1 or 2 under "choose_bar" for initView, and it resends
                // only while running.
                SPUtils.put(context, "choose_bar", 3);
                if ((Boolean) SPUtils.get(context, "btn_start", false)) {
                    if(ckeck==6){
                        StartHandler();
                    }else{
                        if (handler != null) {
                            StopHandler();
                        }
                        app.Write_ble_cancle(98, 128, 1);
                        app.Write_ble_cancle(98, 192, 1);
                        app.Write_ble_type(98, 64, ckeck, time,seek_bar_str.getProgress());
                    }

                }
                break;
            case R.id.main_blue_connect:
                startActivity(new Intent(getActivity(), BlueContectActivity.class));
                break;
            case R.id.center_iv:
                // Selected means idle, so this branch starts. It sends the current mode to the
                // selected bar, or starts the chain for mode 6, then saves "btn_start" and clears
                // the selection.
                if (center_iv.isSelected()) {
                    center_iv.setImageResource(R.drawable.main_circle_start);
                    if(ckeck==6){
                        StartHandler();
                    }else{
                        if (handler != null) {
                            StopHandler();
                        }
                        if (left_bar.isSelected()) {
                            app.Write_ble_cancle(98, 64, 1);
                            app.Write_ble_cancle(98, 192, 1);
                            app.Write_ble_type(98, 128, ckeck, time,seek_bar_str.getProgress());
                        } else if (middle_bar.isSelected()) {
                            app.Write_ble_cancle(98, 128, 1);
                            app.Write_ble_cancle(98, 64, 1);
                            app.Write_ble_type(98, 192, ckeck, time,seek_bar_str.getProgress());
                        } else if (right_bar.isSelected()) {
                            app.Write_ble_cancle(98, 128, 1);
                            app.Write_ble_cancle(98, 192, 1);
                            app.Write_ble_type(98, 64, ckeck, time,seek_bar_str.getProgress());
                        }
                    }

                    // isSelected() is still true at this point, so true is saved before the
                    // selection flips to false and marks the running state.
                    SPUtils.put(context, "btn_start", center_iv.isSelected());
                    center_iv.setSelected(false);
                } else {
                    // Stop path: ends any chain, cancels all three bars, saves false and returns
                    // the button to its selected, idle state.
                    if (handler != null) {
                        StopHandler();
                    }
                    center_iv.setImageResource(R.drawable.main_circle_pause);
                    app.Write_ble_cancle(98, 128, 1);
                    app.Write_ble_cancle(98, 192, 1);
                    app.Write_ble_cancle(98, 64, 1);
                    SPUtils.put(context, "btn_start", center_iv.isSelected());
                    center_iv.setSelected(true);
                }
                break;
            case R.id.image_up_tj:
                downLayout_tj.setVisibility(View.VISIBLE);
                image_up_tj.setVisibility(View.INVISIBLE);
                break;
            case R.id.time_down:
                // Minutes stay in 1–60. At 1 a decrement only resets the text to "01:00", and at
                // 60 an increment leaves 60; both cases still save and resend.
                if (time == 1) {
                    T.showShort(context, "已经是最小时间，不能再减少！");
                    tv_time.setText("01:00");
                } else {
                    time--;
                    if (time < 10) {
                        tv_time.setText("0" + time + ":00");
                    } else {
                        tv_time.setText(time + ":00");
                    }
                }
                // sendTimeBroadcast does nothing unless running, so changes made while idle are
                // only saved.
                SPUtils.put(context, "time", time);
                sendTimeBroadcast();
                break;
            case R.id.time_add:
                if (time == 60) {
                    T.showShort(context,"已经是最大时间，不能再增加！");
                    tv_time.setText(time + ":00");
                } else {
                    time++;
                    if (time < 10) {
                        tv_time.setText("0" + time + ":00");
                    } else {
                        tv_time.setText(time + ":00");
                    }
                }
                SPUtils.put(context, "time", time);
                sendTimeBroadcast();
                break;
            case R.id.image_down_tj:
                // The two arrow controls toggle each other: this one hides downLayout_tj and shows
                // image_up_tj, and image_up_tj's click reverses that.
                downLayout_tj.setVisibility(View.INVISIBLE);
                image_up_tj.setVisibility(View.VISIBLE);
                break;
            case R.id.left_bar:
                left_bar.setSelected(true);
                middle_bar.setSelected(false);
                right_bar.setSelected(false);
                SPUtils.put(context, "choose_bar", 1);
                if ((Boolean) SPUtils.get(context, "btn_start", false)) {
                    
                    if(ckeck==6){
                        StartHandler();
                    }else{
                        if (handler != null) {
                            StopHandler();
                        }
                        app.Write_ble_cancle(98, 192, 1);
                        app.Write_ble_cancle(98, 64, 1);
                        app.Write_ble_type(98, 128, ckeck, time,seek_bar_str.getProgress());
                    }
                }
                break;
            case R.id.middle_bar:
                left_bar.setSelected(false);
                middle_bar.setSelected(true);
                right_bar.setSelected(false);
                SPUtils.put(context, "choose_bar", 2);
                if ((Boolean) SPUtils.get(context, "btn_start", false)) {
                    
                    if(ckeck==6){
                        StartHandler();
                    }else{
                        if (handler != null) {
                            StopHandler();
                        }
                        app.Write_ble_cancle(98, 128, 1);
                        app.Write_ble_cancle(98, 64, 1);
                        app.Write_ble_type(98, 192, ckeck, time,seek_bar_str.getProgress());
                    }

                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 10 is handled, and it needs a non-null data intent with a "btn_start"
        // extra. The image, the saved flag and the selection are set to match, with selection
        // again the inverse of running.
        switch (resultCode) {
            case 10:

                boolean btn_start = data.getExtras().getBoolean("btn_start");
                if (btn_start) {
                    center_iv.setImageResource(R.drawable.main_circle_start);
                    SPUtils.put(context, "btn_start", btn_start);
                    center_iv.setSelected(false);
                } else {
                    center_iv.setImageResource(R.drawable.main_circle_pause);
                    SPUtils.put(context, "btn_start", btn_start);
                    center_iv.setSelected(true);
                }
                Log.e("", "波波舞返回的数据   " + btn_start);
                break;

            default:
                break;
        }
    }

    /**
     * @param iv
     * @return void 电池图标控制
     */
    public void setBattery(ImageButton iv, int battery) {
        // Maps a 0–100 level to six icons: 0, 1–30, 31–60, 61–80, 81–99 and 100. For example, 45
        // shows battery_alt_40. Negative values fall into the 1–30 icon, and values above 100
        // leave the icon unchanged.
        if (battery == 0) {
            iv.setImageResource(R.drawable.battery_alt_0);
        } else if (battery <= 30) {
            iv.setImageResource(R.drawable.battery_alt_20);
        } else if (battery <= 60) {
            iv.setImageResource(R.drawable.battery_alt_40);
        } else if (battery <= 80) {
            iv.setImageResource(R.drawable.battery_alt_60);
        } else if (battery <= 99) {
            iv.setImageResource(R.drawable.battery_alt_80);
        } else if (battery == 100) {
            iv.setImageResource(R.drawable.battery_alt_100);
        }
    }

    /**
     * 创建广播过滤器
     *
     * @return
     */
    @SuppressLint({"HandlerLeak", "ShowToast"})
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Lists the five actions that the receiver's branches test. The priority only affects the
        // delivery order of ordered broadcasts.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.layne.right.ACTION_GATT_DISCONNECTED_A");
        intentFilter.addAction("com.layne.right.ACTION_GATT_SERVICES_DISCOVERED_A");
        intentFilter.addAction("btn_start");
        intentFilter.addAction("electric");
        intentFilter.addAction("Contected");
        intentFilter.setPriority(1000);
        return intentFilter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreateView and removes any pending chain run,
        // so the runnable does not fire after the fragment is destroyed.
        if (mGattUpdateReceiver != null) {
            getActivity().unregisterReceiver(mGattUpdateReceiver);
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * @param bindState 设置蓝牙图标的显示
     * @return void
     */
    public void setBindIcon(int bindState) {
        // Any state other than 0 or 1 changes nothing. The stored "blue_sign" is what initView
        // reads to choose the icon on the next creation.
        switch (bindState) {
            case 0:
                main_blue_connect.setImageResource(R.drawable.bluetooth_off);
                // 蓝牙连接修改标志
                SPUtils.put(context, "blue_sign", "blue_sign_no");
                break;
            case 1:
                main_blue_connect.setImageResource(R.drawable.bluetooth);
                // 蓝牙连接修改标志
                SPUtils.put(context, "blue_sign", "blue_sign_ok");
                break;
        }
    }

    /**
     * Mode sent by the chain. StartHandler sends its current value, and each run increments it
     * before sending.
     */
    private int i = 1;
    /**
     * Period of the mode-6 chain in ms; each run of runnable adds it to the elapsed time.
     */
    private int TIME =12000;
    /**
     * Milliseconds counted since the last StartHandler. The chain ends when this equals time ×
     * 60000.
     */
    private int TotalTime = 0;
    /**
     * Null whenever no chain is active. StopHandler sets it back to null, and StartHandler creates
     * it on demand on the calling thread.
     */
    Handler handler = null;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //要做的事情，这里再次调用此Runnable对象，以实现每12秒执行一次的定时器操作
            try {
                // Trace from i = 1: StartHandler sends 1, then the runs send 2, 3, 4, 5 and 6.
                // After 6 the reset below sets i to 1, so the next run sends 2.
                i = i + 1;
                if (left_bar.isSelected()) {
                    app.Write_ble_cancle(98, 64, 1);
                    app.Write_ble_cancle(98, 192, 1);
                    app.Write_ble_type(98, 128, i, time,seek_bar_str.getProgress());
                } else if (middle_bar.isSelected()) {
                    app.Write_ble_cancle(98, 128, 1);
                    app.Write_ble_cancle(98, 64, 1);
                    app.Write_ble_type(98, 192, i, time,seek_bar_str.getProgress());
                } else if (right_bar.isSelected()) {
                    app.Write_ble_cancle(98, 128, 1);
                    app.Write_ble_cancle(98, 192, 1);
                    app.Write_ble_type(98, 64, i, time,seek_bar_str.getProgress());
                }
                // The next run is posted before the end check, so StopHandler below can remove it
                // when the time is up.
                handler.postDelayed(this, TIME);
                TotalTime = TotalTime+TIME;
                // TIME divides 60000 exactly, so the sum lands on the target: for 15 minutes,
                // 900000 ms is reached on the 75th run. A TIME that does not divide time × 60000
                // would never satisfy this equality, and the chain would not end by itself.
                if(TotalTime == time*60000){
                    if (handler != null) {
                        StopHandler();
                    }
                    center_iv.setImageResource(R.drawable.main_circle_pause);
                    // center_iv is unselected while running, so false is saved. The button then
                    // returns to its selected, idle state.
                    SPUtils.put(context, "btn_start", center_iv.isSelected());
                    center_iv.setSelected(true);
                }
                System.out.println("do...");
                if(i==6){
                    i=1;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    //开启定时器
    public void StartHandler(){
        // Sends the current chain mode i to the selected bar at once, then posts runnable for TIME
        // later. Removing pending callbacks first keeps a single chain even when this is called
        // again while running. i is not reset here, so a restart resumes from the current mode.
        if(handler == null){
            handler = new Handler();
        }
        if (left_bar.isSelected()) {
            app.Write_ble_cancle(98, 64, 1);
            app.Write_ble_cancle(98, 192, 1);
            app.Write_ble_type(98, 128, i, time,seek_bar_str.getProgress());
        } else if (middle_bar.isSelected()) {
            app.Write_ble_cancle(98, 128, 1);
            app.Write_ble_cancle(98, 64, 1);
            app.Write_ble_type(98, 192, i, time,seek_bar_str.getProgress());
        } else if (right_bar.isSelected()) {
            app.Write_ble_cancle(98, 128, 1);
            app.Write_ble_cancle(98, 192, 1);
            app.Write_ble_type(98, 64, i, time,seek_bar_str.getProgress());
        }
        handler.removeCallbacks(runnable);
        // The write above sends the minutes again, so the session is counted from here.
        TotalTime = 0;
        handler.postDelayed(runnable, TIME);	//每12秒执行一次runnable.
    }

    //关闭定时器
    public void StopHandler() {
        // Requires a non-null handler. Resets the chain to mode 1 with no elapsed time and cancels
        // all three bars, so callers that go on with a single mode must send its type write
        // afterwards.
        TotalTime=0;
        i=1;
        handler.removeCallbacks(runnable);
        handler = null;
        app.Write_ble_cancle(98, 128, 1);
        app.Write_ble_cancle(98, 192, 1);
        app.Write_ble_cancle(98, 64, 1);
    }
}
