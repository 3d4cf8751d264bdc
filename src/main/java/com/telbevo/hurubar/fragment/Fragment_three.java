/*
 * Inflates the third tab's layout and routes taps on its two rows to AchieveActivity and
 * IntroduceActivity through one shared click handler.
 */
package com.telbevo.hurubar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbevo.hurubar.AchieveActivity;
import com.telbevo.hurubar.IntroduceActivity;
import com.telbevo.hurubra.R;

/**
 * Third tab (title R.string.main_three): opens the achievements and the introduction.
 */
public class Fragment_three extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null root, the layout_* attributes on the layout's root element are not applied.
		View v = inflater.inflate(R.layout.fragment_three, null);
		v.findViewById(R.id.three_ly_achieve).setOnClickListener(this);
		v.findViewById(R.id.three_ly_introduce).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Both rows share this listener, and the view id tells them apart. Any other id does
		// nothing.
		switch (v.getId()) {
		case R.id.three_ly_achieve:
			startActivity(new Intent(getActivity(), AchieveActivity.class));
			break;
		case R.id.three_ly_introduce:
			startActivity(new Intent(getActivity(), IntroduceActivity.class));
			break;
		}
	}
}
