/*
 * Draws a six-point line chart of integer values on a SurfaceView. Bgxt turns dataValues into
 * cached pixel positions and paints the chart into its own off-screen bitmap, and Draw copies that
 * bitmap onto the surface. When the surface is created, a worker thread loads the tip image and
 * paints the first frame. setnewview swaps in new data and repaints through SetDian, which runs
 * each redraw on a new thread. All painting holds the SetDian monitor, so Bgxt's bitmap and points
 * are used by one redraw at a time.
 */
package com.telbevo.hurubar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telbevo.hurubra.R;

/*
 * 通用的折线绘制的类，绘制6个点
 */
@SuppressLint("NewApi")
public class DrawlineView extends SurfaceView implements
		SurfaceHolder.Callback2, Runnable {
	private SurfaceHolder sfh;
	private Thread thread;
	private boolean flag;
	int Width;
	int Height;
	Bgxt bgxt;
	SetDian setDian;
	/**
	 * Values to plot. Only the first six are read, and null shows the no-records message instead
	 * of a chart.
	 */
	int[] dataValues = null;
	float x, y;
	int fanwei = 50;
	Context context;
	/**
	 * Tip image for a highlighted value, assigned in run. gettu(x, y, z) reads it, so that redraw
	 * needs the surface to have been created first.
	 */
	Bitmap tipBitmap;

	/**
	 * Width and Height fix both the surface buffer size and the off-screen bitmap, so the chart is
	 * drawn at these pixel sizes whatever size the view is laid out at.
	 */
	public DrawlineView(Context context, int Width, int Height, int[] dataValues) {
		super(context);
		this.context = context;
		this.dataValues = dataValues;
		this.Width = Width;
		this.Height = Height;
		setDian = new SetDian();
		bgxt = new Bgxt(Width, Height);
		sfh = getHolder();
		sfh.setFixedSize(Width, Height);
		sfh.addCallback(this);
		setFocusable(true);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		flag = true;
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		flag = false;
	}

	@Override
	public void run() {
		tipBitmap = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.bg_tz);
		// Holding setDian keeps this first frame from painting Bgxt's shared bitmap while a
		// SetDian redraw is painting it.
		synchronized (setDian) {
			Draw(bgxt.gettu());
		}
	}

	@Override
	public void surfaceRedrawNeeded(SurfaceHolder holder) {

	}

	public void Draw(Bitmap view) {
		// lockCanvas gives null when the surface is not ready, and then the frame is skipped
		// without posting.
		Canvas canvas = sfh.lockCanvas();
		if (sfh != null && canvas != null) {
			canvas.drawBitmap(view, 0, 0, new Paint());
			sfh.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * The points are recomputed before the redraw is queued, because gettu only reads the cached
	 * positions. dataValues needs at least six entries. Every redraw holds setDian, so this waits
	 * for one that is under way.
	 */
	public void setnewview(int[] dataValues) {
		synchronized (setDian) {
			this.dataValues = dataValues;
			bgxt.setdian();
		}
		setDian.setview(-1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		default:
		}
		return true;
	}

	/**
	 * The bitmap and point cache are reused across redraws, so every gettu call repaints the whole
	 * bitmap from the background up.
	 */
	public class Bgxt {
		Bitmap bit = null;
		Canvas can = null;
		int Width;
		int Height;
		Paint paint_text;
		Paint paint_t;
		Paint paint = new Paint();
		float[][] dian = new float[6][2];

		public Bgxt(int Width, int Height) {
			paint_text = new Paint();
			paint_text.setColor(Color.WHITE);
			paint_text.setTextSize(Width / 25);
			paint_text.setAntiAlias(true);
			paint_t = new Paint();
			paint_t.setColor(getResources().getColor(R.color.history_paint_t));
			paint_t.setTextSize(Width / 30);
			paint_t.setAntiAlias(true);
			this.Width = Width;
			this.Height = Height;
			if (bit == null) {
				bit = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
				can = new Canvas(bit);
				setdian();
			}
		}

		public void setdian() {
			if (dataValues != null) {
				for (int i = 0; i < dian.length; i++) {
					// Points sit a sixth of the width apart after a 50 px margin. With Width 600,
					// point 5 is at 600*5/6+50 = 550.
					dian[i][0] = Width * i / 6 + 50;
					// Values map onto a 0..20000 scale with y growing downward. With Height 400
					// and a value of 10000, y = 400 - 200 = 200. Values of 20000 or more are drawn
					// at the 19500 level. Values of 500 or less, or negative, are drawn at the 500
					// level.
					if (dataValues[i] > 500 && dataValues[i] < 20000) {
						dian[i][1] = Height - (dataValues[i] * Height / 20000);
					} else if (dataValues[i] >= 20000) {
						dian[i][1] = Height - (Height * 19500 / 20000);
					} else {
						dian[i][1] = Height - (Height * 500 / 20000);
					}

				}
			}
		}

		public Bitmap gettu() {
			can.drawARGB(250, 113, 221, 205);

			if (dataValues != null) {
				Paint paint = new Paint();
				paint.setColor(getResources().getColor(
						R.color.history_paint_cicle));
				Paint paint_lin = new Paint();
				paint_lin.setColor(getResources().getColor(R.color.white));

				// dataValues must have at least as many entries as dian. Each point gets its value
				// as text 8 px to its right, a white segment back to the previous point and a
				// radius-5 dot.
				for (int i = 0; i < dian.length; i++) {
					if (dataValues[i] > 2000) {
						can.drawText(dataValues[i] + "", dian[i][0] + 8,
								dian[i][1], paint_t);
					} else {
						can.drawText(dataValues[i] + "", dian[i][0] + 8,
								dian[i][1], paint_t);
					}
					if (i != 0) {
						can.drawLine(dian[i - 1][0], dian[i - 1][1], dian[i][0],
								dian[i][1], paint_lin);
					}
					can.drawCircle(dian[i][0], dian[i][1], 5, paint);

				}
			} else {
				paint_text.setTextSize(Width / 10);
				can.drawText("当天无历史记录", Width / 6, Height / 2, paint_text);
				paint_text.setTextSize(Width / 25);
			}
			return bit;

		}

		/**
		 * Paints the plain chart, then marks (x, y) with a filled radius-10 dot and a 5 px ring,
		 * and adds the tip image with a value.
		 */
		public Bitmap gettu(float x, float y, int z) {
			can.drawARGB(250, 113, 221, 205);
			if (dataValues != null) {
				Paint paint = new Paint();
				paint.setColor(getResources().getColor(
						R.color.history_paint_cicle));
				Paint paint_lin = new Paint();
				paint_lin.setColor(getResources().getColor(R.color.white));
				for (int i = 0; i < dian.length; i++) {
					if (dataValues[i] > 2000) {
						can.drawText(dataValues[i] + "", dian[i][0] + 8,
								dian[i][1], paint_t);
					} else {
						can.drawText(dataValues[i] + "", dian[i][0] + 8,
								dian[i][1], paint_t);
					}
					if (i != 0) {
						can.drawLine(dian[i - 1][0], dian[i - 1][1], dian[i][0],
								dian[i][1], paint_lin);
					}
					can.drawCircle(dian[i][0], dian[i][1], 5, paint);

				}
				paint.setColor(Color.argb(255, 20, 125, 110));
				can.drawCircle(x, y, 10, paint);
				paint.setAntiAlias(true);

				// 设置为空心
				paint.setStyle(Paint.Style.STROKE);

				paint.setColor(Color.argb(255, 20, 125, 110));

				// 设置为5个像素宽
				paint.setStrokeWidth(5);
				can.drawCircle(x, y, 10, paint);
				// For z above 0, the tip is centred 10 px above the point when it fits both above
				// and to the left. Otherwise it is pinned to the top edge or the left edge, and
				// when neither fits no tip is drawn.
				if (z > 0) {
					if (y - tipBitmap.getHeight() - 10 > 0
							&& x - tipBitmap.getWidth() / 2 > 0) {
						can.drawBitmap(tipBitmap,
								x - tipBitmap.getWidth() / 2, y
										- tipBitmap.getHeight() - 10, paint);
						can.drawText(dataValues[z] + "", x
								- tipBitmap.getWidth() / 2 + 5, y
								- tipBitmap.getHeight() / 2 - 10, paint_text);
					} else if (x - tipBitmap.getWidth() / 2 > 0) {
						can.drawBitmap(tipBitmap, x - tipBitmap.getWidth() / 2,
								0, paint);
						can.drawText(dataValues[z] + "", x
								- tipBitmap.getWidth() / 2 + 5,
								tipBitmap.getHeight() / 2, paint_text);
					} else if (y - tipBitmap.getHeight() - 10 > 0) {
						can.drawBitmap(tipBitmap, 0, y - tipBitmap.getHeight()
								- 10, paint);
						can.drawText(dataValues[z] + "", 0, y
								- tipBitmap.getHeight() / 2 - 10, paint_text);
					}

				} else {
					// z of 0 or below skips the edge checks and always labels the tip with
					// dataValues[0].
					can.drawBitmap(tipBitmap, x - tipBitmap.getWidth() / 2, y
							- tipBitmap.getHeight() - 10, paint);
					can.drawText(dataValues[0] + "", x - tipBitmap.getWidth()
							/ 2 + 5, y - tipBitmap.getHeight() / 2 - 10,
							paint_text);
				}

			} else {
				// Here the message uses fixed text sizes, 100 and then 20, instead of sizes
				// derived from the width.
				paint_text.setTextSize(100);
				can.drawText("当天无历史记录", Width / 2 - 100, Height / 2 - 100,
						paint_text);
				paint_text.setTextSize(20);
			}
			return bit;
		}
	}

	/**
	 * setview and run are synchronized on this object, the same monitor that setnewview and the
	 * first frame lock, so redraws paint one at a time.
	 */
	class SetDian implements Runnable {
		float x;
		float y;
		int z;

		public synchronized void setview(float x, float y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
			new Thread(this).start();
		}

		/**
		 * Stores the -1 sentinel whatever is passed, which makes run draw the plain chart.
		 */
		public synchronized void setview(float x) {
			this.x = -1;
			new Thread(this).start();
		}

		@Override
		public synchronized void run() {
			// An x of -1 marks a plain redraw. Any other value highlights the point stored by
			// setview(x, y, z).
			if (x == -1) {
				Draw(bgxt.gettu());
			} else {
				Draw(bgxt.gettu(x, y, z));
			}
		}
	}
}
