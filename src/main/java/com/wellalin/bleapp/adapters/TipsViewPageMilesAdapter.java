/*
 * Backs a view pager with the three miles tips; the count and the switch must change together when
 * a page is added.
 */
package com.wellalin.bleapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.wellalin.bleapp.fragments.FragmentTipMileOne;
import com.wellalin.bleapp.fragments.FragmentTipMileThree;
import com.wellalin.bleapp.fragments.FragmentTipMileTwo;

/**
 * The three miles tip pages, in order; the tip buttons wrap at index 2.
 */
public class TipsViewPageMilesAdapter extends FragmentPagerAdapter {

	public TipsViewPageMilesAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new FragmentTipMileOne();
		case 1:
			return new FragmentTipMileTwo();
		default:
			// Position 2 reaches this page through default rather than through its own case.
			return new FragmentTipMileThree();
		}
	}

	@Override
	public int getCount() {
		// Positions passed to getItem therefore run from 0 to 2.
		return 3;
	}
}
