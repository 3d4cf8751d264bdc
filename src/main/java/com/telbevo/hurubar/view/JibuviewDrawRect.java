/*
 * Draws a twelve-slot bar chart of the counts in bs_f into an off-screen bitmap held by Bgxt, then
 * copies it onto the surface through Draw. When the surface is created, a thread decodes the
 * tooltip bitmap b_tz, builds Bgxt and paints the first frame. After that, setnewview and SetDian
 * repaint on new threads, with or without a marker and value label. The setDian object is the lock
 * that guards bs_f, max and the bar coordinates.
 */
package com.telbevo.hurubar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telbevo.hurubra.R;

@SuppressLint("NewApi")
public class JibuviewDrawRect extends SurfaceView implements SurfaceHolder.Callback2, Runnable {
	private SurfaceHolder sfh;
	Context context;
	/**
	 * Slot i of the chart shows bs_f[i - 1], so the array needs at least 11 entries; null means no
	 * data.
	 */
	int[] bs_f = null;
	JibuviewDrawRect.Bgxt bgxt;

	Bitmap b_tz;
	SetDian setDian;
	float max = 0;

	private boolean flag;

	private Path path;
	private float lastX;
	private float lastY;
	private Thread th;
	float Width;
	float Height;

	public JibuviewDrawRect(Context context, float Width, float Height,
			int[] bs_f) {
		super(context);
		this.context = context;
		this.bs_f = bs_f;
		this.Width = Width;
		this.Height = Height;

		setDian = new SetDian();
		sfh = this.getHolder();
		// Keeps the surface buffer the same size as the Bgxt bitmap, which Draw paints at 0,0.
		sfh.setFixedSize((int) Width, (int) Height);

		sfh.addCallback(this);

		this.setFocusable(false);

		path = new Path();

	}

	/**
	 * bgxt and b_tz are built on this thread, so any SetDian redraw that runs before bgxt is set
	 * finds it null and draws nothing.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		flag = true;
		th = new Thread(this);
		th.start();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		flag = false;
	}

	public void surfaceRedrawNeeded(SurfaceHolder holder) {

	}

	public void Draw(Bitmap view) {
		// lockCanvas gives null while the surface is not ready, and the frame is then dropped.
		Canvas canvas = sfh.lockCanvas();
		if (sfh != null && canvas != null) {
			canvas.drawBitmap(view, 0, 0, new Paint());
			sfh.unlockCanvasAndPost(canvas);
		}
	}

	// 接收传过来的值并设置新的坐标
	public void setnewview(int[] bs_f, float max) {
		// Every redraw holds setDian, so this waits for one that is under way.
		synchronized (setDian) {
			this.bs_f = bs_f;
			this.max = max;
			// While bgxt is still null, the Bgxt constructor later computes the bars from these
			// new values.
			if (bgxt != null) {
				bgxt.setdian();
			}
		}
		// -1 asks the SetDian thread for the bars without a marker.
		setDian.setview(-1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(event.getX(), event.getY());
			lastX = event.getX();
			lastY = event.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			path.quadTo(lastX, lastY, event.getX(), event.getY());
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			path.reset();
			break;
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	public class Bgxt {
		Bitmap bit = null;
		Canvas can = null;
		float Width;
		float Height;
		Paint paint = new Paint();
		float dian[][] = new float[12][2];
		Paint paint_text;

		public Bgxt(float Width, float Height) {
			paint_text = new Paint();
			paint_text.setColor(Color.WHITE);
			paint_text.setTextSize(Width/25);
			paint_text.setAntiAlias(true);
			this.Width = Width;
			this.Height = Height;
			if (bit == null) {
				bit = Bitmap.createBitmap((int) Width, (int) Height,
						Bitmap.Config.ARGB_8888);
				can = new Canvas(bit);
				setdian();

			}
		}

		/**
		 * Slot i sits at x = Width*i/12, and its top y is scaled from bs_f[i-1] over max, with the
		 * value clamped into [max/30, 95% of max]; slot 0 takes the floor. With max 3000 and
		 * Height 300, 1500 gives y 150, 3000 clamps to 2850 giving 15, and 50 rises to 100 giving
		 * 290.
		 */
		public void setdian() {
			if(bs_f != null){
				for (int i = 0; i < dian.length; i++) {
					dian[i][0] = (Width * i) / 12;
					if(max == 0)
					{
						max = 20000;
					}
					if(i > 0)
					{
						if(bs_f[i - 1] > (max/30) && bs_f[i - 1] < max - (max * 5 / 100))
						{
							dian[i][1] = Height - ((bs_f[i - 1]) * Height)
									/ max;
						}else if(bs_f[i - 1] > (max/30))
						{
							dian[i][1] = Height - ((max - (max * 5 / 100)) * Height)
									/ max;
							Log.e("abc", (max - (max * 5 / 100))+"max");
						}else {
							dian[i][1] = Height - ((max/30) * Height)/ max;
						}
						
					}else{
						dian[i][1] = Height - ((max/30) * Height)/ max;
					}
				}
			}

		}

		/**
		 * Repaints the background, then draws each bar 20 px wide, from x - 5 to x + 15, between
		 * the bottom edge and its top y.
		 */
		public Bitmap gettu() {
			can.drawARGB(255, 137, 244, 228);
			if(bs_f != null){
				Paint paint = new Paint();
				paint.setColor(Color.argb(255, 59, 161, 147));
				for (int i = 0; i < dian.length; i++) {
					can.drawRect(dian[i][0] - 5, Height, dian[i][0] + 15,
							dian[i][1], paint);
				}
			}
			return bit;
		}

		/**
		 * Adds a marker at (x, y), a white disc ringed in red. For z > 0 it puts bs_f[z - 1] on
		 * b_tz centred 10 px above the point, pinned to the top or left edge when it would cross
		 * one, and left out when it would cross both.
		 */
		public Bitmap gettu(float x, float y, int z) {
			can.drawARGB(255, 137, 244, 228);
			if(bs_f != null){
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setColor(Color.argb(255, 59, 161, 147));
				for (int i = 0; i < dian.length; i++) {
					can.drawRect(dian[i][0] - 5, Height, dian[i][0] + 15,
							dian[i][1], paint);
				}
				paint.setColor(Color.WHITE);
				can.drawCircle(x, y, 10, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.argb(255, 255, 0, 0));
				paint.setStrokeWidth(5);
				can.drawCircle(x, y, 10, paint);
				if (z > 0) {
					if (y - b_tz.getHeight() - 10 > 0
							&& x - b_tz.getWidth() / 2 > 0) {
						can.drawBitmap(b_tz,
								(x - b_tz.getWidth() / 2),
								(y - b_tz.getHeight() - 10), paint);
						can.drawText(bs_f[z - 1] + "", (x - b_tz.getWidth() / 2 + 5), (y - b_tz.getHeight() / 2 - 10), paint_text);
					} else if (x - b_tz.getWidth() / 2 > 0) {
						can.drawBitmap(b_tz,
								(x - b_tz.getWidth() / 2), 0, paint);
						can.drawText(bs_f[z - 1] + "", (x - b_tz.getWidth() / 2+5), b_tz.getHeight()/2, paint_text);
					} else if (y - b_tz.getHeight() - 10 > 0) {
						can.drawBitmap(b_tz, 0,
								(y - b_tz.getHeight() - 10), paint);
						can.drawText(bs_f[z - 1] + "", 0, (y - b_tz.getHeight() / 2 - 10), paint_text);
					}

				}
			}else{
				// With no data, a large-text notice replaces the chart.
				paint_text.setTextSize(100);
				can.drawText("当天无历史记录", Width/2-100, Height/2-100, paint_text);
				// The text size goes back to the Width/25 set in the constructor.
				paint_text.setTextSize(Width/25);
			}

			return bit;
		}
	}

	@Override
	public void run() {
		Log.e("tag", "------run-----");

		b_tz = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.bg_tz);

		// Holding the lock keeps redraws and setnewview waiting until bgxt and its first frame
		// exist.
		synchronized (setDian) {
			bgxt = new Bgxt(Width, Height);
			Draw(bgxt.gettu());
		}

	}

	/**
	 * setview stores its arguments in shared fields and starts a thread. Because setview and run
	 * both lock this object, each thread draws with the values stored when it gets the lock, which
	 * a later call may already have replaced.
	 */
	class SetDian implements Runnable {

		float x;
		float y;
		int z;

		/**
		 * Every call starts a new thread that reads these shared fields; the threads draw one at
		 * a time.
		 */
		public synchronized void setview(float x, float y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
			new Thread(this).start();
		}

		/**
		 * The argument is ignored; x = -1 is what run reads as the plain redraw.
		 */
		public synchronized void setview(float x) {
			this.x = -1;
			new Thread(this).start();
		}

		@Override
		public synchronized void run() {
			if (bgxt != null) {

				if (x == -1) {

					Draw(bgxt.gettu());
				} else {

					Draw(bgxt.gettu(x, y, z));
				}
			}
		}

	}
}
