/*
 * Feeds a view pager three step tips, making a new fragment for a position only when the pager's
 * fragment manager does not already hold that page.
 */
package com.wellalin.bleapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.wellalin.bleapp.fragments.FragmentTipOne;
import com.wellalin.bleapp.fragments.FragmentTipThree;
import com.wellalin.bleapp.fragments.FragmentTipTwo;

/**
 * The three steps tip pages, in order; the tip buttons wrap at index 2.
 */
public class TipsViewPageAdapter extends FragmentPagerAdapter {

	public TipsViewPageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new FragmentTipOne();
		case 1:
			return new FragmentTipTwo();
		// Every position but 0 and 1 lands here, so index 2 gives the third page.
		default:
			return new FragmentTipThree();
		}
	}

	@Override
	public int getCount() {
		return 3;
	}
}
