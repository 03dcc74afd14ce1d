/*
 * Feeds a view pager the three calories tips; getItem builds a fresh fragment each time it is
 * called, and the pager keeps and reuses the ones it has made.
 */
package com.wellalin.bleapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.wellalin.bleapp.fragments.FragmentTipCalOne;
import com.wellalin.bleapp.fragments.FragmentTipCalThree;
import com.wellalin.bleapp.fragments.FragmentTipCalTwo;

/**
 * The three calories tip pages, in order; the tip buttons wrap at index 2.
 */
public class TipsViewPageCalAdapter extends FragmentPagerAdapter {

	public TipsViewPageCalAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new FragmentTipCalOne();
		case 1:
			return new FragmentTipCalTwo();
		default:
			return new FragmentTipCalThree();
		}
	}

	@Override
	public int getCount() {
		// The pager asks getItem only for 0 to this count minus 1, so the count must match the
		// cases above.
		return 3;
	}
}
