/*
 * Extends the platform NumberPicker with a unit label that onDraw paints by hand, right-aligned
 * and vertically near the middle.
 */
package com.telbevo.hurubar.numberpi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.telbevo.hurubra.R;

/**
 * 带单位的 NumberPicker：setLable 的单位（时、分）画在选中的数右边。
 * 不用 Formatter：选中的数在输入框里，输入框只留数字，单位会被滤掉。
 */
public class NumberPicker extends android.widget.NumberPicker {
	private String mLable = "";
	private final Paint mLablePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLablePaint.setColor(context.getResources().getColor(R.color.text_dark));
		mLablePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics()));
		// ViewGroups skip onDraw by default, and clearing this flag makes sure the label gets
		// drawn.
		setWillNotDraw(false);
	}

	public void setLable(String lable) {
		mLable = lable;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The baseline sits half a text height below the center: a height of 120 and a text size
		// of 48 give y 84.
		canvas.drawText(mLable, getWidth() - mLablePaint.measureText(mLable),
				(getHeight() + mLablePaint.getTextSize()) / 2, mLablePaint);
	}
}
