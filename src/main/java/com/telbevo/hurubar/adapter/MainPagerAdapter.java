/*
 * Serves the given fragments as pages of a ViewPager. The array's order is the tab order, and its
 * length is the page count.
 */
package com.telbevo.hurubar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/** The main screen's three tabs. */
public class MainPagerAdapter extends FragmentPagerAdapter {
	Fragment[] fragments;

	public MainPagerAdapter(FragmentManager fm, Fragment[] fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}
}
