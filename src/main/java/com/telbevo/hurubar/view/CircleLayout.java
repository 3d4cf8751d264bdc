/*
 * Lays its children out on a ring inside a square and turns the ring by touch. onMeasure makes the
 * view square and sizes each child to a quarter of the side. onLayout places the children from the
 * shared angle field. onTouchEvent changes that angle and asks for a new layout, so a turn is just
 * a new angle followed by requestLayout. downX, downY, lastAngle and turning carry the touch state
 * from one event to the next.
 */
package com.telbevo.hurubar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.View;

/**
 * 转盘：子视图均匀排在一个圆上，第一个在正上方，其余顺时针排列。
 * 点击子视图时回调 OnItemClickListener；拖动时转盘跟着转，松手后离正上方最近的子视图转到正上方，
 * 成为 getChecked()，并回调 OnItemSelectedListener。回调里的 name 是子视图的 contentDescription。
 */
public class CircleLayout extends ViewGroup {
	public interface OnItemClickListener {
		void onItemClick(View view, int position, long id, String name);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(View view, int position, long id, String name);
	}

	private OnItemClickListener mOnItemClickListener;
	private OnItemSelectedListener mOnItemSelectedListener;
	/** 转盘转过的角度（顺时针），第 i 个子视图在 angle + i * 360 / 个数 处，0 度为正上方 */
	private float angle = 0;
	/**
	 * Index of the child at the top after the last turn; it starts at 0 and only changes when a
	 * drag ends.
	 */
	private int checked = 0;
	private float downX, downY, lastAngle;
	private boolean turning;
	/**
	 * Finger travel in pixels under which a press still counts as a tap.
	 */
	private final int touchSlop;

	public CircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Taking the smaller side keeps the view square, which onLayout relies on when it uses
		// half the width as the centre on both axes.
		int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(size, size);
		// 每个子视图占直径的四分之一
		int childSpec = MeasureSpec.makeMeasureSpec(size / 4, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childSpec, childSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int n = getChildCount();
		float c = (r - l) / 2f;
		for (int i = 0; i < n; i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Each child is pulled in by half its larger side so it stays inside the square; for
			// example, side 400 and child 100 give centre 200 and radius 150.
			float radius = c - Math.max(w, h) / 2f;
			double a = Math.toRadians(angle + i * 360f / n);
			int x = Math.round(c + radius * (float) Math.sin(a) - w / 2f);
			// Sine for x and minus cosine for y put 0 degrees at the top and run clockwise; in
			// that example, child 0 at angle 0 lands at left 150, top 0.
			int y = Math.round(c - radius * (float) Math.cos(a) - h / 2f);
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// 转盘上的滑动不让外层（ViewPager）拿去翻页
				getParent().requestDisallowInterceptTouchEvent(true);
				downX = x;
				downY = y;
				// Angles are measured from the down point, so the first turning move includes the
				// travel made inside the slop.
				lastAngle = angleOf(x, y);
				turning = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				// Nothing turns until the finger is touchSlop away from the down point, so a small
				// wobble still ends as a click.
				if (!turning && Math.hypot(x - downX, y - downY) < touchSlop) {
					return true;
				}
				turning = true;
				float now = angleOf(x, y);
				// The change is folded into -180..180; for example, going from 170 to -175 gives
				// -345, which becomes +15.
				float d = now - lastAngle;
				// 手指经过正下方时角度从 180 跳到 -180
				if (d > 180) {
					d -= 360;
				} else if (d < -180) {
					d += 360;
				}
				// angle is never wrapped and can pass 360 after several turns; the modulo in the
				// snap below allows for that.
				angle += d;
				lastAngle = now;
				requestLayout();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (turning) {
					int n = getChildCount();
					float step = 360f / n;
					// Rounds -angle to whole steps and folds it into 0..n-1. With 6 children,
					// angle -65 gives 65/60 ≈ 1.08, so child 1; angle 65 gives -1, which folds to
					// 5.
					checked = (Math.round(-angle / step) % n + n) % n;
					// Setting angle to exactly -checked*step puts that child at 0 degrees, the
					// top.
					angle = -checked * step;
					requestLayout();
					if (mOnItemSelectedListener != null) {
						View v = getChildAt(checked);
						mOnItemSelectedListener.onItemSelected(v, checked, v.getId(), String.valueOf(v.getContentDescription()));
					}
				} else if (event.getActionMasked() == MotionEvent.ACTION_UP && mOnItemClickListener != null) {
					for (int i = 0; i < getChildCount(); i++) {
						View v = getChildAt(i);
						if (x >= v.getLeft() && x < v.getRight() && y >= v.getTop() && y < v.getBottom()) {
							mOnItemClickListener.onItemClick(v, i, v.getId(), String.valueOf(v.getContentDescription()));
							break;
						}
					}
				}
				return true;
		}
		// Other actions, such as a second finger going down, get the default handling.
		return super.onTouchEvent(event);
	}

	/** 点相对圆心的角度，正上方为 0，顺时针为正 */
	private float angleOf(float x, float y) {
		// atan2 of the x offset over the upward offset gives 0 above the centre, 90 to the right
		// and ±180 below.
		return (float) Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	/** 停在正上方的子视图的位置 */
	public int getChecked() {
		return checked;
	}
}
