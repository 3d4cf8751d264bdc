/*
 * Draws a seven-point line chart on a SurfaceView, with a date label under each point, and lets a
 * touch near a point highlight it with a tip showing its value. Bgxt caches pixel positions for
 * dataValues and paints into an off-screen bitmap, which Draw copies to the surface. The first
 * frame is painted on a thread started when the surface is created, and that thread also loads the
 * tip image. Later frames come from SetDian, which starts one thread per request. Touches and
 * setnewview both go through SetDian, and every redraw holds its monitor, so Bgxt's shared bitmap
 * is painted by one thread at a time.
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
import android.view.View;

import com.telbevo.hurubra.R;

/**
 * 历史通用的折线绘制的类，绘制7天
 */
@SuppressLint("NewApi")
public class DrawlineViewhistory extends SurfaceView implements
        SurfaceHolder.Callback2, Runnable
{
    private SurfaceHolder sfh;
    private Thread thread;
    private boolean flag;
    int Width;
    int Height;
    Bgxt bgxt;
    SetDian setDian;
    /**
     * Values to plot. Only the first seven are read, and null shows the no-records message instead
     * of a chart.
     */
    int[] dataValues = null;
    /**
     * Date labels, one per point. They are drawn in every frame, even when dataValues is null.
     */
    String[] Time;
    float x, y;
    int fanwei = 50;
    Context context;
    /**
     * Tip image for a highlighted value, assigned in run. A touch that reaches gettu(x, y, z)
     * before the surface is created finds it unset.
     */
    Bitmap tipBitmap;

    public DrawlineViewhistory(Context context, int Width, int Height,
                               int[] dataValues, String[] Time)
    {
        super(context);
        this.context = context;
        this.dataValues = dataValues;
        this.Width = Width;
        this.Height = Height;
        setDian = new SetDian();
        this.Time = Time;
        bgxt = new Bgxt(Width, Height);
        sfh = getHolder();
        sfh.setFixedSize(Width, Height);
        sfh.addCallback(this);
        setFocusable(true);
        // The listener forwards presses near a point to SetDian, which repaints the chart with
        // that point highlighted.
        setOnTouchListener(new onTouchListener());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height)
    {

    }

    /**
     * Each creation of the surface starts a new thread for the first frame, because lockCanvas
     * only succeeds once the surface exists.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        flag = true;
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        flag = false;
    }

    @Override
    public void run()
    {
        tipBitmap = BitmapFactory.decodeResource(this.context.getResources(),
                R.drawable.bg_tz);
        // Holding setDian keeps this first frame from painting the shared bitmap while a
        // touch-driven redraw is under way.
        synchronized (setDian)
        {
            Draw(bgxt.gettu());
        }
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder)
    {

    }

    public void Draw(Bitmap view)
    {
        // lockCanvas gives null when the surface is not ready, and then the frame is skipped
        // without posting.
        Canvas canvas = sfh.lockCanvas();
        if (sfh != null && canvas != null)
        {
            canvas.drawBitmap(view, 0, 0, new Paint());
            sfh.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Both arrays are replaced before the points are recomputed, and the redraw is queued
     * afterwards because gettu only reads the cached positions. dataValues needs at least seven
     * entries. Every redraw holds setDian, so this waits for one that is under way.
     */
    public void setnewview(int[] dataValues, String[] Time)
    {
        synchronized (setDian)
        {
            this.dataValues = dataValues;
            this.Time = Time;
            bgxt.setdian();
        }
        setDian.setview(-1);
    }

    class onTouchListener implements OnTouchListener
    {

        @Override
        public boolean onTouch(View arg0, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // Only the press is handled. Its coordinates are kept in the view's x and y
                    // fields.
                    x = event.getX();
                    y = event.getY();
                    for (int i = 0; i < bgxt.dian.length; i++)
                    {
                        // A touch within fanwei (50 px) of a point on both axes selects that
                        // point. Every point that matches starts its own redraw thread; the
                        // threads draw one at a time.
                        if (x > bgxt.dian[i][0] - fanwei
                                && x < bgxt.dian[i][0] + fanwei
                                && y > bgxt.dian[i][1] - fanwei
                                && y < bgxt.dian[i][1] + fanwei)

                            setDian.setview(bgxt.dian[i][0], bgxt.dian[i][1], i);

                    }
                    break;
                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_UP:

                    break;
                default:
            }
            // Returning true claims the gesture, so later events for it keep arriving at this
            // listener.
            return true;
        }

    }

    /**
     * The bitmap and point cache are reused across redraws, so each gettu call repaints the whole
     * bitmap from the background up.
     */
    public class Bgxt
    {
        Bitmap bit = null;
        Canvas can = null;
        int Width;
        int Height;
        Paint paint_text;
        Paint paint_t;
        Paint paint = new Paint();
        float[][] dian = new float[7][2];

        public Bgxt(int Width, int Height)
        {
            paint_text = new Paint();
            paint_text.setColor(getResources().getColor(R.color.history_paint_text));
            // Sizes scale with width through integer division. A 700 px wide chart gets 23 px
            // dates and value labels.
            paint_text.setTextSize(Width / 30);
            paint_text.setAntiAlias(true);
            paint_t = new Paint();
            paint_t.setColor(getResources().getColor(R.color.history_paint_t));
            paint_t.setTextSize(Width / 30);
            paint_t.setAntiAlias(true);
            this.Width = Width;
            // The field keeps 10 px less than the bitmap, which is still created at the full
            // height. Points are scaled into this shorter range and dates go below it. With a
            // height of 400, points use 0..390, and date baselines fall at 400 in gettu() and at
            // 390 in gettu(x, y, z).
            this.Height = Height - 10;
            if (bit == null)
            {
                bit = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
            }
            can = new Canvas(bit);
            setdian();
        }

        public void setdian()
        {
            if (dataValues != null)
            {
                for (int i = 0; i < dian.length; i++)
                {
                    // Points sit a seventh of the width apart after a 30 px margin. With Width
                    // 700, point 6 is at 700*6/7+30 = 630.
                    dian[i][0] = Width * i / 7 + 30;
                    // Values map onto a 0..20000 scale with y growing downward and a floor of
                    // 1000. With a plotting Height of 390 and a value of 10000, y = 390 - 195 =
                    // 195. Values of 20000 or more are drawn at the 19500 level. Values of 1000
                    // or less, or negative, are drawn at the 1000 level.
                    if (dataValues[i] > 1000 && dataValues[i] < 20000)
                    {
                        dian[i][1] = Height - (dataValues[i] * Height / 20000);
                    }
                    else if (dataValues[i] >= 20000)
                    {
                        dian[i][1] = Height - (Height * 19500 / 20000);
                    }
                    else
                    {
                        dian[i][1] = Height - (Height * 1000 / 20000);
                    }

                }
            }
        }

        public Bitmap gettu()
        {
            // Near-opaque background fill paints over the previous frame before the dates and
            // points are drawn.
            can.drawARGB(250, 113, 221, 205);
            for (int j = 0; j < 7; j++)
            {
                // Needs seven non-null Time entries, each with at least three '-'-separated parts.
                // For example, "aa-bb-cc" is shown as "bb-cc". The labels share their x positions
                // with the points.
                can.drawText(Time[j].split("-")[1] + "-"
                        + Time[j].split("-")[2], Width * j / 7 + 30, Height
                        + 10, paint_text);
            }

            if (dataValues != null)
            {
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(
                        R.color.history_paint_cicle));
                Paint paint_lin = new Paint();
                paint_lin.setColor(getResources().getColor(R.color.white));

                // dataValues must have at least seven entries. Each point gets its value 8 px to
                // its right and a white segment back to the previous point.
                for (int i = 0; i < dian.length; i++)
                {
                    if (dataValues[i] > 2000)
                    {
                        can.drawText(dataValues[i] + "", dian[i][0] + 8,
                                dian[i][1], paint_t);
                    }
                    else
                    {
                        can.drawText(dataValues[i] + "", dian[i][0] + 8,
                                dian[i][1], paint_t);
                    }
                    if (i != 0)
                    {
                        can.drawLine(dian[i - 1][0], dian[i - 1][1], dian[i][0],
                                dian[i][1], paint_lin);
                    }

                    // The white radius-8 circle under the radius-5 dot leaves a 3 px white ring
                    // around each point.
                    can.drawCircle(dian[i][0], dian[i][1], 8, paint_lin);
                    can.drawCircle(dian[i][0], dian[i][1], 5, paint);

                }
            }
            else
            {
                // The message is drawn at Width / 10, and the size is then set to Width / 25 for
                // later text.
                paint_text.setTextSize(Width / 10);
                can.drawText("当天无历史记录", Width / 7, Height / 2, paint_text);
                paint_text.setTextSize(Width / 25);
            }
            return bit;

        }

        /**
         * Paints the same chart, then marks (x, y) with a white filled radius-10 dot and a
         * translucent 5 px ring, and adds the tip image with the value of point z.
         */
        public Bitmap gettu(float x, float y, int z)
        {
            can.drawARGB(250, 113, 221, 205);
            for (int j = 0; j < 7; j++)
            {
                can.drawText(Time[j].split("-")[1] + "-"
                        + Time[j].split("-")[2], Width * j / 7 + 30, Height,
                        paint_text);
            }

            if (dataValues != null)
            {
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(
                        R.color.history_paint_cicle));
                Paint paint_lin = new Paint();
                paint_lin.setColor(getResources().getColor(R.color.white));
                for (int i = 0; i < dian.length; i++)
                {
                    if (dataValues[i] > 2000)
                    {
                        can.drawText(dataValues[i] + "", dian[i][0] + 8,
                                dian[i][1], paint_t);
                    }
                    else
                    {
                        can.drawText(dataValues[i] + "", dian[i][0] + 8,
                                dian[i][1], paint_t);
                    }
                    if (i != 0)
                    {
                        can.drawLine(dian[i - 1][0], dian[i - 1][1], dian[i][0],
                                dian[i][1], paint_lin);
                    }
                    can.drawCircle(dian[i][0], dian[i][1], 8, paint_lin);
                    can.drawCircle(dian[i][0], dian[i][1], 5, paint);

                }
                paint.setColor(Color.WHITE);
                can.drawCircle(x, y, 10, paint);
                paint.setAntiAlias(true);

                // 设置为空心
                paint.setStyle(Paint.Style.STROKE);

                paint.setColor(Color.argb(142, 146, 164, 142));

                // 设置为5个像素宽
                paint.setStrokeWidth(5);
                can.drawCircle(x, y, 10, paint);

                // For z above 0, the tip is centred 10 px above the point when it fits both above
                // and to the left. Otherwise it is pinned to the top edge or the left edge, and
                // when neither fits no tip is drawn. With an 80x40 tip at (50, 200), 50-40 = 10
                // and 200-40-10 = 150 are both positive, so the image sits at (10, 150) and the
                // value text at (15, 170).
                if (z > 0)
                {
                    if (y - tipBitmap.getHeight() - 10 > 0
                            && x - tipBitmap.getWidth() / 2 > 0)
                    {
                        can.drawBitmap(tipBitmap,
                                x - tipBitmap.getWidth() / 2, y
                                        - tipBitmap.getHeight() - 10, paint);
                        can.drawText(dataValues[z] + "", x
                                - tipBitmap.getWidth() / 2 + 5, y
                                - tipBitmap.getHeight() / 2 - 10, paint_text);
                    }
                    else if (x - tipBitmap.getWidth() / 2 > 0)
                    {
                        can.drawBitmap(tipBitmap, x - tipBitmap.getWidth() / 2,
                                0, paint);
                        can.drawText(dataValues[z] + "", x
                                - tipBitmap.getWidth() / 2 + 5,
                                tipBitmap.getHeight() / 2, paint_text);
                    }
                    else if (y - tipBitmap.getHeight() - 10 > 0)
                    {
                        can.drawBitmap(tipBitmap, 0, y - tipBitmap.getHeight()
                                - 10, paint);
                        can.drawText(dataValues[z] + "", 0, y
                                - tipBitmap.getHeight() / 2 - 10, paint_text);
                    }

                }
                else
                {
                    // Point 0 skips the edge checks, so its tip is always centred above it and
                    // labelled with dataValues[0].
                    can.drawBitmap(tipBitmap, x - tipBitmap.getWidth() / 2, y
                            - tipBitmap.getHeight() - 10, paint);
                    can.drawText(dataValues[0] + "", x - tipBitmap.getWidth()
                            / 2 + 5, y - tipBitmap.getHeight() / 2 - 10,
                            paint_text);
                }

            }
            else
            {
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
     * Each request stores its coordinates and starts a new thread on this runnable. setview and
     * run are synchronized on this object, the same monitor that setnewview and the first frame
     * lock, so frames paint one at a time.
     */
    class SetDian implements Runnable
    {
        float x;
        float y;
        int z;

        /**
         * x and y are the selected point's cached position and z is its index, so the highlight is
         * centred on the point, not on the raw touch position.
         */
        public synchronized void setview(float x, float y, int z)
        {
            this.x = x;
            this.y = y;
            this.z = z;
            new Thread(this).start();
        }

        public synchronized void setview(float x)
        {
            // Stores the -1 sentinel whatever is passed, which makes run draw the plain chart.
            this.x = -1;
            new Thread(this).start();
        }

        @Override
        public synchronized void run()
        {
            // An x of -1 marks a plain redraw. Any other value highlights the point stored by the
            // touch handler.
            if (x == -1)
            {
                Draw(bgxt.gettu());
            }
            else
            {
                Draw(bgxt.gettu(x, y, z));
            }
        }
    }
}
