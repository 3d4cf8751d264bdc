package com.telbevo.hurubar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.View;

/** SKELETON: lays its children on a circle, to be written. */
public class CircleLayout extends ViewGroup {
	public interface OnItemClickListener {
		void onItemClick(View view, int position, long id, String name);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(View view, int position, long id, String name);
	}

	public CircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
	}

	public int getChecked() {
		return 0;
	}
}
