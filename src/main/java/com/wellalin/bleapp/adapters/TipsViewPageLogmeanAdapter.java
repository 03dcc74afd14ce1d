/*
 * Feeds a view pager the three meal tips, creating a new fragment on each call to getItem.
 */
package com.wellalin.bleapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.wellalin.bleapp.fragments.FragmentTipLogmealOne;
import com.wellalin.bleapp.fragments.FragmentTipLogmealThree;
import com.wellalin.bleapp.fragments.FragmentTipLogmealTwo;

/**
 * The three meal tip pages, in order; the tip buttons wrap at index 2.
 */
public class TipsViewPageLogmeanAdapter extends FragmentPagerAdapter {

	public TipsViewPageLogmeanAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new FragmentTipLogmealOne();
		case 1:
			return new FragmentTipLogmealTwo();
		default:
			// Reached for position 2 and for any other position not matched above, so an
			// out-of-range index still yields the last page.
			return new FragmentTipLogmealThree();
		}
	}

	@Override
	public int getCount() {
		return 3;
	}
}
