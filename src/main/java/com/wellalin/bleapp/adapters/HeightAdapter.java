package com.wellalin.bleapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wellalin.bleapp.R;
import com.wellalin.bleapp.objects.Height;

import java.util.List;

/**
 * Ruler-style list with one row per Height. Each row's tick image depends on the height value.
 */
public class HeightAdapter extends ArrayAdapter<Height> {
	private LayoutInflater mInflater;
	private List<Height> list_height;
	private Context context;
	private int selectedItem;

	public HeightAdapter(Context context, List<Height> lsHeights) {
		super(context, R.layout.custom_data_view, lsHeights);
		this.context = context;
		this.list_height = lsHeights;

		mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return list_height.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A ViewHolder keeps references to children views to avoid
		// unneccessary calls to findViewById() on each row.
		Holder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need to re-inflate it. We only inflate a new View when the
		// convertView
		// supplied by ListView is null.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.custom_data_view, parent,
					false);
			// Creates a ViewHolder and store references to the children
			// views
			// we want to bind data to.
			holder = new Holder();
			holder.image1 = (ImageView) convertView.findViewById(R.id.line1);
			holder.image3 = (ImageView) convertView.findViewById(R.id.line3);
			holder.image4 = (ImageView) convertView.findViewById(R.id.line4);
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the ImageViews.
			holder = (Holder) convertView.getTag();
		}

		// holder.position stores the Height value, not the adapter position.
		holder.position = list_height.get(position).getValue();
		Height height = list_height.get(position);
		
		// Multiples of 6 get image3 (typeImage 0) and all others get image1 (typeImage 1). For
		// example 12 → image3 and 13 → image1. Negative multiples such as -6 also give 0.
		if (height.getValue() % 6 == 0) {

			holder.image3.setVisibility(View.VISIBLE);
			holder.image1.setVisibility(View.INVISIBLE);
			holder.typeImage = 0;

		} else {
			holder.image3.setVisibility(View.INVISIBLE);
			holder.image1.setVisibility(View.VISIBLE);
			holder.typeImage = 1;
		}
		return convertView;
	}

	public static class Holder {
		public ImageView image1;
		public ImageView image3;
		public ImageView image4;
		public RelativeLayout rlt_selectedItem;

		public int position, typeImage;

		/**
		 * Selected state shows only image4 and hides both ticks.
		 */
		public void SelectedRow() {
			image1.setVisibility(View.INVISIBLE);
			image3.setVisibility(View.INVISIBLE);
			image4.setVisibility(View.VISIBLE);
		}

		/**
		 * Restores whichever tick getView last chose, so it depends on typeImage from the most
		 * recent bind.
		 */
		public void DeSelectedRow(int selected) {
			if (typeImage == 0) {
				image3.setVisibility(View.VISIBLE);
				image1.setVisibility(View.INVISIBLE);
			} else {
				image1.setVisibility(View.VISIBLE);
				image3.setVisibility(View.INVISIBLE);
			}
			image4.setVisibility(View.INVISIBLE);
			// This adapter's getView never assigns rlt_selectedItem, so it can be null here.
			if (rlt_selectedItem != null) {
				rlt_selectedItem.setVisibility(View.INVISIBLE);
			}
		}

		public void SelectedRowGoal() {
			image1.setVisibility(View.INVISIBLE);
			image3.setVisibility(View.INVISIBLE);
			image4.setVisibility(View.INVISIBLE);

		}

		@SuppressWarnings("deprecation")
		public void SelectedRowGoalWithColor(int color) {
			// rlt_selectedItem must be assigned before this is called; unlike DeSelectedRow, there
			// is no null check.
			rlt_selectedItem.setBackgroundColor(color);
			rlt_selectedItem.setBackgroundResource(R.drawable.selected_item);
			rlt_selectedItem.setVisibility(View.VISIBLE);
			image1.setVisibility(View.INVISIBLE);
			image3.setVisibility(View.INVISIBLE);
			image4.setVisibility(View.INVISIBLE);
		}
	}

	public void setSelectedItem(int positionClick) {
		this.selectedItem = positionClick;
	}
}
