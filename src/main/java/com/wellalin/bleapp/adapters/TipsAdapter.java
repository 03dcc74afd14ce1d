/*
 * Fills rows with tip text and an icon chosen by the tips category in Constants, so all rows show
 * the same icon. A holder attached with setTag caches the two child views when a row is first
 * inflated, letting recycled rows skip the lookups.
 */
package com.wellalin.bleapp.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.wellalin.bleapp.R;
import com.wellalin.bleapp.config.Constants;
import com.wellalin.bleapp.objects.TipsObj;
import com.wellalin.bleapp.utils.AbelRegularTextView;

import java.util.List;

public class TipsAdapter extends BaseAdapter {
	Context context;
	List<TipsObj> lstObjs;
	private LayoutInflater mInflater;
	public TipsAdapter(Context context, List<TipsObj> values) {
		this.context = context;
		lstObjs = values;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return lstObjs.size();
	}

	/**
	 * Cached child views of one row, stored as that row's tag.
	 */
	public static class Holder {
		public AbelRegularTextView txt_title;
		public ImageView img_icon;
	}

	@Override
	public Object getItem(int position) {
		return lstObjs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Only a new row is inflated and given a holder; a recycled row already carries one in its
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_tip_item, null);
			holder = new Holder();
			holder.img_icon = (ImageView) convertView
					.findViewById(R.id.img_icon_tip);

			holder.txt_title = (AbelRegularTextView) convertView
					.findViewById(R.id.tv_tips);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final TipsObj tip = lstObjs.get(position);
		// A null item leaves the row untouched, so a recycled row keeps the previous tip's text
		// and icon.
		if (tip != null) {
			Log.e("", Constants.tipsType.toString());
			// The icon depends on the current tips category, not on the item
			switch (Constants.tipsType) {
			// MEAL shares the calorie icon and STEP shares the miles icon; a category outside
			// these five cases leaves the image as it was.
			case MEAL:
			case CALORIE:
				holder.img_icon.setImageResource(R.drawable.calories_tips_icon);
				break;
			case MILE:
			case STEP:
				holder.img_icon
						.setImageResource(R.drawable.calories_miles_tips_icon);
				break;
			case SLEEP:
				holder.img_icon.setImageResource(R.drawable.sleep_tip_icon);
				break;
			}
			holder.txt_title.setText(tip.getText());
		}
		return convertView;
	}

}
