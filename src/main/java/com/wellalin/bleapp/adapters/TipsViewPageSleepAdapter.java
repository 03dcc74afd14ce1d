/*
 * Backs a view pager with the three sleep tips, built fresh in getItem for positions 0 and 1 and
 * for anything else.
 */
package com.wellalin.bleapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.wellalin.bleapp.fragments.FragmentTipSleepOne;
import com.wellalin.bleapp.fragments.FragmentTipSleepThree;
import com.wellalin.bleapp.fragments.FragmentTipSleepTwo;

/**
 * The three sleep tip pages, in order; the tip buttons wrap at index 2.
 */
public class TipsViewPageSleepAdapter extends FragmentPagerAdapter {

	public TipsViewPageSleepAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new FragmentTipSleepOne();
		case 1:
			return new FragmentTipSleepTwo();
		default:
			return new FragmentTipSleepThree();
		}
	}

	@Override
	public int getCount() {
		// Raising this without adding a case would make every extra position repeat the third page
		// through default.
		return 3;
	}
}
