/*
 * Draws one thick gradient ring arc that starts at the top and sweeps angel degrees clockwise. The
 * arc is centred at half the width and height given to the constructor, while its stroke width
 * follows getWidth()/30. setnewView only stores a new angle, so the change shows on the next draw
 * pass.
 */
package com.telbevo.hurubar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

@SuppressLint("NewApi")
public class JibuviewYuan extends View{
	private Thread th;
	Context context;
	int width;
	int height;
	int b_width;
	int b_height;
	int angel;
	Paint paint;

	public JibuviewYuan(Context context, int width, int height, int b_width,
			int b_height,int angel) {
		super(context);
		this.context = context;
		this.width = width;
		this.height= height;
		this.b_width = b_width;
		this.b_height = b_height;
		this.angel = angel;
		paint = new Paint();
		
		Log.e("tag", "-----------JibuviewYuan----init--------");
	}
	Boolean view = true;
	

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.BLUE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(getWidth() / 30);
        paint.setStyle(Paint.Style.STROKE);
        // The gradient runs along the line from (0,0) to (100,1100) with five evenly spaced
        // colours, mirrored beyond it, and is rebuilt on every draw.
        Shader mShader = new LinearGradient(0, 0, 100, 1100,
                new int[] {
                		Color.rgb(68, 185, 255),
                		Color.rgb(251, 58, 63),
                		Color.rgb(133, 132, 183),
                		Color.rgb(255, 120, 57),
                		Color.rgb(254, 182, 58)}, 
                null, Shader.TileMode.MIRROR);

        		paint.setShader(mShader);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The radius is b_width*9/19 in integer arithmetic, so the ring spans about 18/19 of
        // b_width; b_width 200 gives 1800/19 = 94.
        RectF oval2 = new RectF(width/2 - b_width*9/19, height/2 - b_width*9/19, width/2 + b_width* 9/19, height/2 + b_width* 9/19);
        // Start 270 is 12 o'clock; a positive angel sweeps clockwise, and useCenter false leaves
        // an open arc.
        canvas.drawArc(oval2, 270, angel, false, paint);
       
		super.onDraw(canvas);
	}

	public void play(Boolean view) {
		this.view = view;
		if (view) {

		} else {

		}

	}

	public  void setnewView(int angel) {
		this.angel = angel;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	
}
