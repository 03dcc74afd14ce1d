/*
 * Binds a list of MealObj entries to list-view rows, reusing each inflated row through a Holder
 * stored in the view's tag. The row at position 0 is shown as an add-meal entry. Every other row
 * chooses which widgets to show from the meal's status string, and getView itself rewrites that
 * status to "Completed" when the meal has a nutrition ID. Screenshots load asynchronously through
 * the shared ImageLoader with the application's display options. Both buttons report back through
 * the LogmeanActivity.ViewDetailLogMeal callback given to the constructor.
 */
package com.wellalin.bleapp.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellalin.bleapp.R;
import com.wellalin.bleapp.activities.LogmeanActivity;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.listener.AnimateFirstDisplayListener;
import com.wellalin.bleapp.objects.MealObj;
import com.wellalin.bleapp.utils.AbelRegularButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class DailyMealAdapter extends BaseAdapter {
	Context context;
	/**
	 * Held by reference, so getCount and getView always read the caller's current list.
	 */
	List<MealObj> lstItems;
	LogmeanActivity.ViewDetailLogMeal addListener;
	LayoutInflater inflater;
	/**
	 * A single listener instance shared by every displayImage call this adapter makes.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public DailyMealAdapter(Context context, List<MealObj> lstMeals,
			LogmeanActivity.ViewDetailLogMeal addListener) {
		super();
		this.context = context;
		this.lstItems = lstMeals;
		this.addListener = addListener;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return lstItems.size();
	}

	@Override
	public Object getItem(int position) {

		return lstItems.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Row ids come from the meal's own id rather than its position, so two meals with equal
		// ids get equal row ids.
		return lstItems.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A Holder is built only when a row is first inflated; recycled rows get theirs back from
		// the tag, so findViewById runs once per inflated row.
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_item_logmean, parent,
					false);
			holder = new Holder();
			holder.img_meal = (CircleImageView) convertView
					.findViewById(R.id.img_meal);
			holder.tv_calories = (TextView) convertView
					.findViewById(R.id.tv_calories);
			holder.ly_arrow_tv_calories = (RelativeLayout) convertView
					.findViewById(R.id.ly_arrow_tv_calories);
			holder.ly_wait_update_calories = (RelativeLayout) convertView
					.findViewById(R.id.ly_wait_update_calories);
			holder.btn_add_meal = (AbelRegularButton) convertView
					.findViewById(R.id.btn_add_meal);
			holder.btn_view_meal = (Button) convertView
					.findViewById(R.id.btn_view_meal);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Reset to a default state first, because a recycled row keeps the visibility left by
		// whichever meal it showed before.
		holder.ly_arrow_tv_calories.setVisibility(View.GONE);
		holder.ly_wait_update_calories.setVisibility(View.VISIBLE);
		holder.btn_add_meal.setVisibility(View.VISIBLE);

		holder.tv_calories.setVisibility(View.GONE);
		final MealObj obj = lstItems.get(position);
		// Position 0 ignores its meal's status and shows only the add button, so the first list
		// entry acts as the add-meal slot.
		if (position == 0) {
			holder.ly_wait_update_calories.setVisibility(View.GONE);
			holder.btn_add_meal.setVisibility(View.VISIBLE);
			holder.img_meal.setVisibility(View.GONE);
			holder.btn_view_meal.setVisibility(View.GONE);
			holder.ly_arrow_tv_calories.setVisibility(View.GONE);
		} else {
			holder.btn_add_meal.setVisibility(View.GONE);
			if (obj != null) {
				// A meal with a nutrition ID counts as completed whatever its stored status, and
				// the new status is written into the MealObj in the list.
				if (!TextUtils.isEmpty(obj.getNutritionID())) {
					obj.setStatus("Completed");
				}
				// Statuses are compared ignoring case; a status matching none of the three
				// branches leaves the waiting layout visible and the add button hidden.
				if (obj.getStatus().equalsIgnoreCase("AddNew")) {
					holder.ly_wait_update_calories.setVisibility(View.GONE);
					holder.btn_add_meal.setVisibility(View.VISIBLE);
					holder.img_meal.setVisibility(View.GONE);
					holder.btn_view_meal.setVisibility(View.GONE);
					holder.ly_arrow_tv_calories.setVisibility(View.GONE);
				} else if (obj.getStatus().equalsIgnoreCase("Assignable")
						|| obj.getStatus().equalsIgnoreCase("Failured")) {
					holder.ly_wait_update_calories.setVisibility(View.VISIBLE);
					holder.btn_add_meal.setVisibility(View.GONE);
					holder.img_meal.setVisibility(View.VISIBLE);
					holder.btn_view_meal.setVisibility(View.VISIBLE);
					holder.ly_arrow_tv_calories.setVisibility(View.GONE);
				} else if (obj.getStatus().equalsIgnoreCase("Completed")) {
					holder.img_meal.setVisibility(View.VISIBLE);
					holder.ly_arrow_tv_calories.setVisibility(View.VISIBLE);
					holder.btn_view_meal.setVisibility(View.VISIBLE);
					holder.tv_calories.setVisibility(View.VISIBLE);
					// Shows the calories as text next to the arrow layout, which only the
					// completed state makes visible.
					holder.tv_calories.setText("" + obj.getCalories());

					holder.btn_add_meal.setVisibility(View.GONE);
					holder.ly_wait_update_calories.setVisibility(View.GONE);
				}

				// The placeholder icon is set in both branches so a recycled row does not keep
				// showing another meal's picture; an empty screenshot string means only the
				// placeholder is shown.
				if (obj.getImg_screenshot().length() == 0) {
					Drawable myDrawable = context
							.getResources()
							.getDrawable(
									R.drawable.icon_no_food);
					holder.img_meal.setImageDrawable(myDrawable);
				} else {
					Drawable myDrawable = context
							.getResources()
							.getDrawable(
									R.drawable.icon_no_food);
					holder.img_meal.setImageDrawable(myDrawable);
					ImageLoader.getInstance().displayImage(
							obj.getImg_screenshot(), holder.img_meal,
							AscendApp.getInstance().options,
							animateFirstListener);
				}
			}
		}
		// Listeners are set again on every call so the captured obj is the meal at this position,
		// not the one the recycled row showed earlier.
		holder.btn_view_meal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (addListener != null) {
					// Only rows other than position 0 show the view button, so this is reached for
					// those meals.
					addListener.OnDetailMeal(obj);
				}
			}
		});
		holder.btn_add_meal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (addListener != null) {
					addListener.OnAddNewMeal();
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the child views of one row_item_logmean row so getView can bind without searching the
	 * view tree again.
	 */
	public static class Holder {
		public CircleImageView img_meal;
		public TextView tv_calories;
		public RelativeLayout ly_arrow_tv_calories;
		public RelativeLayout ly_wait_update_calories;
		public AbelRegularButton btn_add_meal;
		Button btn_view_meal;
	}
}
