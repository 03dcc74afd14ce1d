/*
 * Renders a list of day entries, one row per MealObj, where each row has 20 fixed meal slots whose
 * child views are found once and kept in a Holder. getView inflates or reuses a row and runs the
 * six set* helpers to fill the Holder's arrays. On every bind it hides all slots, then shows one
 * slot per entry of the day's getMealDetails list, picks which widgets are visible from that
 * entry's status string, adds up its calories, and sets click handlers that report back through
 * the ViewDetailLogMeal callback. Binding also changes the model, because it can add an empty meal
 * list and overwrite a meal's status.
 */
package com.wellalin.bleapp.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellalin.bleapp.R;
import com.wellalin.bleapp.activities.LogmeanActivity;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.listener.AnimateFirstDisplayListener;
import com.wellalin.bleapp.objects.MealObj;
import com.wellalin.bleapp.utils.AbelRegularButton;
import com.wellalin.bleapp.utils.AbelRegularTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class WeekMealAdapter extends BaseAdapter {

	/* Class variable */
	Context context;
	/**
	 * The adapter keeps this list itself, not a copy of it; getCount, getItem, getItemId and
	 * getView all read it directly, so changing the caller's list changes what the adapter
	 * reports.
	 */
	List<MealObj> lstItems;
	LayoutInflater inflater;
	/**
	 * A single listener object is passed to every image load this adapter starts.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * May be null; both click handlers check for null before calling it, so a null callback makes
	 * taps do nothing.
	 */
	LogmeanActivity.ViewDetailLogMeal addListener;

	/* Constructor */
	public WeekMealAdapter(Context context,
						   List<MealObj> lstItems,
						   LogmeanActivity.ViewDetailLogMeal addListener) {
		this.context = context;
		this.lstItems = lstItems;
		this.addListener = addListener;

		// The inflater is looked up once here and reused for every row getView creates.
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/* Holder Class variable */
	public static class Holder {
		/* Child Layout */
		public AbelRegularTextView tv_the_date, tv_total_calories;

		/**
		 * Each array has 20 entries. Index i in all six arrays belongs to the same on-screen slot,
		 * whose layout ids end in i + 1: for example index 0 uses lyMealDay1, meal_cals1,
		 * img_meal1 and btn_add_meal1.
		 */
		public RelativeLayout[] lyArrowCalories = new RelativeLayout[20];
		public RelativeLayout[] lyUpdateCalories = new RelativeLayout[20];
		public TextView[] tvCalories = new TextView[20];
		public CircleImageView[] imgMeal = new CircleImageView[20];

		public RelativeLayout[] arrLayout = new RelativeLayout[20];
		public AbelRegularButton[] arrButtonAddMeal = new AbelRegularButton[20];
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
		// The list's item id comes from the day object's own id, not from its position.
		return lstItems.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// A null convertView means there is no recycled row, so a new one is inflated and its 120
		// slot views are looked up once. A reused row gets its Holder back from the tag and skips
		// every findViewById call.
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.row_item_logmean_in_range, parent, false);

			/* Child Layout */

			holder = new Holder();

			holder.tv_total_calories = (AbelRegularTextView) convertView.findViewById(R.id.tv_total_calories);
			holder.tv_the_date = (AbelRegularTextView) convertView.findViewById(R.id.tv_the_date);

			// These helpers must run before setTag and before the binding code below, because
			// binding reads every array slot without checking for null.
			setRelativeArrLayout(holder, convertView);
			setLyArrowCalories(holder, convertView);
			setLyUpdateCalories(holder, convertView);
			setTextViewCalories(holder, convertView);
			setImageMeal(holder, convertView);
			setButtonAddMeal(holder, convertView);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Collects the calories of every meal shown in this row; it starts at 0, so a day with no
		// meals shows a total of 0.
		float total_calories = 0;
		final MealObj obj = lstItems.get(position);
		// The "EEEE" pattern gives the full weekday name of the day's date. A null date shows an
		// empty label instead.
		holder.tv_the_date.setText(obj.getDateTime() == null ?"" :obj.getDateTime().toString("EEEE"));
		// A reused row still shows the previous day's slots, so every slot is hidden before
		// binding. For example, a row that showed 5 meals and is reused for a day with 2 meals
		// keeps slots 3 to 5 hidden. Only the first slot's add button is turned back on, so a day
		// with no meals still offers a way to add one.
		for(int index = 0 ; index < 20 ; index ++){
			holder.arrLayout[index].setVisibility(View.GONE);
			holder.lyArrowCalories[index].setVisibility(View.GONE);
			holder.imgMeal[index].setVisibility(View.GONE);
			holder.tvCalories[index].setVisibility(View.GONE);
			holder.lyUpdateCalories[index].setVisibility(View.GONE);
			holder.arrButtonAddMeal[index].setVisibility(View.GONE);
			if(index == 0)
				holder.arrButtonAddMeal[index].setVisibility(View.VISIBLE);
		}

		/* Fill data */
		if(obj != null)
		{
			// create an empty meal list if missing
			if(obj.getMealDetails() == null)
			{
				// This writes the empty list into the shared model object, so later binds and
				// other readers see an empty list instead of null. The loop below then runs zero
				// times.
				obj.setMealDetails(new ArrayList<MealObj>());
			}
			for(int index = 0 ; index < obj.getMealDetails().size() ; index ++){
				final MealObj child = obj.getMealDetails().get(index);
				// The meal at position index in the list always uses slot index in the row.
				holder.arrLayout[index].setVisibility(View.VISIBLE);
				// A meal with a non-empty nutrition ID is shown as Completed whatever status it
				// had before. The new status is stored on the object itself, not only used for
				// display.
				if(!TextUtils.isEmpty(child.getNutritionID())){
					child.setStatus("Completed");
				}
				// INVISIBLE, unlike GONE, still takes up layout space. The status branches below
				// then choose the button's final visibility.
				holder.arrButtonAddMeal[index].setVisibility(View.INVISIBLE);
				// Status names are compared with equalsIgnoreCase, so "addnew" and "ADDNEW" take
				// this branch too. An AddNew entry shows only its slot's add button, with no image
				// or calorie views.
				if(child.getStatus().equalsIgnoreCase("AddNew")){
					holder.lyUpdateCalories[index].setVisibility(View.GONE);
					holder.arrButtonAddMeal[index].setVisibility(View.VISIBLE);
					holder.imgMeal[index].setVisibility(View.GONE);
					holder.lyArrowCalories[index].setVisibility(View.GONE);
				}
				else if(child.getStatus().equalsIgnoreCase("Assignable") ||
						child.getStatus().equalsIgnoreCase("Failured")
						){
					// Assignable and Failured entries show the waiting layout and the meal image,
					// with no calorie text.
					holder.lyUpdateCalories[index].setVisibility(View.VISIBLE);
					holder.arrButtonAddMeal[index].setVisibility(View.GONE);
					holder.imgMeal[index].setVisibility(View.VISIBLE);
					holder.lyArrowCalories[index].setVisibility(View.GONE);
				}
				else if(child.getStatus().equalsIgnoreCase("Completed")){
					// Completed entries show the image, the arrow layout and the calorie count,
					// and hide both the waiting layout and the add button.
					holder.imgMeal[index].setVisibility(View.VISIBLE);
					holder.lyArrowCalories[index].setVisibility(View.VISIBLE);
					holder.lyUpdateCalories[index].setVisibility(View.GONE);
					holder.arrLayout[index].setVisibility(View.VISIBLE);
					holder.tvCalories[index].setVisibility(View.VISIBLE);
					// Joining the number to an empty string turns it into text in Java's default
					// form. For example, a float of 350 shows as "350.0".
					holder.tvCalories[index].setText("" + child.getCalories());
					holder.arrButtonAddMeal[index].setVisibility(View.GONE);
				}
				else{
					// Any other status gets the same visibility as Assignable and Failured.
					holder.lyUpdateCalories[index].setVisibility(View.VISIBLE);
					holder.arrButtonAddMeal[index].setVisibility(View.GONE);
					holder.imgMeal[index].setVisibility(View.VISIBLE);
					holder.lyArrowCalories[index].setVisibility(View.GONE);
				}


				// Every meal's calories count toward the total, whatever its status, including
				// AddNew entries. For example, meals of 350, 0 and 420.5 calories add up to 770.5.
				// The total label below then formats this with "%.2f" in the default locale and
				// shows "770.50 Cals".
				total_calories += child.getCalories();
				// With an empty screenshot path, the slot shows only the built-in icon_no_food
				// picture and no download starts.
				if(child.getImg_screenshot().length() == 0){
					Drawable myDrawable = context.getResources().getDrawable(R.drawable.icon_no_food);
					holder.imgMeal[index].setImageDrawable(myDrawable);
				}else{
					// The placeholder is set before the download starts, so a reused slot never
					// keeps showing the previous meal's picture while the new one loads.
					Drawable myDrawable = context.getResources().getDrawable(R.drawable.icon_no_food);
					holder.imgMeal[index].setImageDrawable(myDrawable);
						/* display image download */
					ImageLoader.getInstance().displayImage(child.getImg_screenshot()
							, holder.imgMeal[index], AscendApp.getInstance().options, animateFirstListener);
				}

				// Each bind replaces the slot's click handler, so a reused row never reports an
				// old meal. The handler captures this child and passes it to OnDetailMeal.
				holder.arrLayout[index].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (addListener != null) {
							addListener.OnDetailMeal(child);
						}
					}
				});

				// The add button captures the day object, not the meal. Before calling
				// OnAddNewMeal it writes the day's creation value into the static
				// LogmeanActivity.LogDay field, so that field has to be set before the callback
				// runs.
				holder.arrButtonAddMeal[index].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (addListener != null) {
							LogmeanActivity.LogDay = obj.getCreated();
							addListener.OnAddNewMeal();
						}
					}
				});

			}

		}

		/* Parent layout */
		holder.tv_total_calories.setText(String.format("%.2f", total_calories) + " Cals");

		// The returned row carries its Holder in its tag, which lets the next getView call with
		// this row reuse the Holder.
		return convertView;
	}

	/**
	 * Fills imgMeal so that index 0 holds img_meal1 and index 19 holds img_meal20. The binding
	 * code loads meal pictures into these views.
	 */
	private void setImageMeal(Holder holder, View convertView){
		holder.imgMeal[0] = (CircleImageView) convertView.findViewById(R.id.img_meal1);
		holder.imgMeal[1] = (CircleImageView) convertView.findViewById(R.id.img_meal2);
		holder.imgMeal[2] = (CircleImageView) convertView.findViewById(R.id.img_meal3);
		holder.imgMeal[3] = (CircleImageView) convertView.findViewById(R.id.img_meal4);
		holder.imgMeal[4] = (CircleImageView) convertView.findViewById(R.id.img_meal5);
		holder.imgMeal[5] = (CircleImageView) convertView.findViewById(R.id.img_meal6);
		holder.imgMeal[6] = (CircleImageView) convertView.findViewById(R.id.img_meal7);
		holder.imgMeal[7] = (CircleImageView) convertView.findViewById(R.id.img_meal8);
		holder.imgMeal[8] = (CircleImageView) convertView.findViewById(R.id.img_meal9);
		holder.imgMeal[9] = (CircleImageView) convertView.findViewById(R.id.img_meal10);
		holder.imgMeal[10] = (CircleImageView) convertView.findViewById(R.id.img_meal11);
		holder.imgMeal[11] = (CircleImageView) convertView.findViewById(R.id.img_meal12);
		holder.imgMeal[12] = (CircleImageView) convertView.findViewById(R.id.img_meal13);
		holder.imgMeal[13] = (CircleImageView) convertView.findViewById(R.id.img_meal14);
		holder.imgMeal[14] = (CircleImageView) convertView.findViewById(R.id.img_meal15);
		holder.imgMeal[15] = (CircleImageView) convertView.findViewById(R.id.img_meal16);
		holder.imgMeal[16] = (CircleImageView) convertView.findViewById(R.id.img_meal17);
		holder.imgMeal[17] = (CircleImageView) convertView.findViewById(R.id.img_meal18);
		holder.imgMeal[18] = (CircleImageView) convertView.findViewById(R.id.img_meal19);
		holder.imgMeal[19] = (CircleImageView) convertView.findViewById(R.id.img_meal20);
	}

	/**
	 * Fills tvCalories with tv_cals1 to tv_cals20. Only Completed meals make one of these visible
	 * and set its text.
	 */
	private void setTextViewCalories(Holder holder, View convertView){
		holder.tvCalories[0] = (TextView) convertView.findViewById(R.id.tv_cals1);
		holder.tvCalories[1] = (TextView) convertView.findViewById(R.id.tv_cals2);
		holder.tvCalories[2] = (TextView) convertView.findViewById(R.id.tv_cals3);
		holder.tvCalories[3] = (TextView) convertView.findViewById(R.id.tv_cals4);
		holder.tvCalories[4] = (TextView) convertView.findViewById(R.id.tv_cals5);
		holder.tvCalories[5] = (TextView) convertView.findViewById(R.id.tv_cals6);
		holder.tvCalories[6] = (TextView) convertView.findViewById(R.id.tv_cals7);
		holder.tvCalories[7] = (TextView) convertView.findViewById(R.id.tv_cals8);
		holder.tvCalories[8] = (TextView) convertView.findViewById(R.id.tv_cals9);
		holder.tvCalories[9] = (TextView) convertView.findViewById(R.id.tv_cals10);
		holder.tvCalories[10] = (TextView) convertView.findViewById(R.id.tv_cals11);
		holder.tvCalories[11] = (TextView) convertView.findViewById(R.id.tv_cals12);
		holder.tvCalories[12] = (TextView) convertView.findViewById(R.id.tv_cals13);
		holder.tvCalories[13] = (TextView) convertView.findViewById(R.id.tv_cals14);
		holder.tvCalories[14] = (TextView) convertView.findViewById(R.id.tv_cals15);
		holder.tvCalories[15] = (TextView) convertView.findViewById(R.id.tv_cals16);
		holder.tvCalories[16] = (TextView) convertView.findViewById(R.id.tv_cals17);
		holder.tvCalories[17] = (TextView) convertView.findViewById(R.id.tv_cals18);
		holder.tvCalories[18] = (TextView) convertView.findViewById(R.id.tv_cals19);
		holder.tvCalories[19] = (TextView) convertView.findViewById(R.id.tv_cals20);
	}

	/**
	 * Fills lyUpdateCalories with ly_wait_update_calories1 to 20. Binding shows one of these for
	 * Assignable, Failured or unknown statuses.
	 */
	private void setLyUpdateCalories(Holder holder, View convertView){
		holder.lyUpdateCalories[0] = (RelativeLayout) convertView.findViewById(R.id.ly_wait_update_calories1);
		holder.lyUpdateCalories[1] = (RelativeLayout) convertView.findViewById(R.id.ly_wait_update_calories2);
		holder.lyUpdateCalories[2] = (RelativeLayout) convertView.findViewById(R.id.ly_wait_update_calories3);
		holder.lyUpdateCalories[3] = (RelativeLayout) convertView.findViewById(R.id.ly_wait_update_calories4);
		holder.lyUpdateCalories[4] = (RelativeLayout) convertView.findViewById(R.id.ly_wait_update_calories5);
		holder.lyUpdateCalories[5] = (RelativeLayout) convertView.findViewById(R.id.ly_wait_update_calories6);
		holder.lyUpdateCalories[6] = (RelativeLayout) convertView.findViewById(R.id.ly_wait_update_calories7);
		holder.lyUpdateCalories[7] = (RelativeLayout) convertView.findViewById(R.id.ly_wait_update_calories8);
		holder.lyUpdateCalories[8] = (RelativeLayout) convertView.findViewById(R.id.ly_wait_update_calories9);
		holder.lyUpdateCalories[9] = (RelativeLayout) convertView.findViewById(R.id.ly_wait_update_calories10);
		holder.lyUpdateCalories[10] = (RelativeLayout) convertView.findViewById(R.id.ly_wait_update_calories11);
		holder.lyUpdateCalories[11] = (RelativeLayout) convertView.findViewById(R.id.ly_wait_update_calories12);
		holder.lyUpdateCalories[12] = (RelativeLayout) convertView.findViewById(R.id.ly_wait_update_calories13);
		holder.lyUpdateCalories[13] = (RelativeLayout) convertView.findViewById(R.id.ly_wait_update_calories14);
		holder.lyUpdateCalories[14] = (RelativeLayout) convertView.findViewById(R.id.ly_wait_update_calories15);
		holder.lyUpdateCalories[15] = (RelativeLayout) convertView.findViewById(R.id.ly_wait_update_calories16);
		holder.lyUpdateCalories[16] = (RelativeLayout) convertView.findViewById(R.id.ly_wait_update_calories17);
		holder.lyUpdateCalories[17] = (RelativeLayout) convertView.findViewById(R.id.ly_wait_update_calories18);
		holder.lyUpdateCalories[18] = (RelativeLayout) convertView.findViewById(R.id.ly_wait_update_calories19);
		holder.lyUpdateCalories[19] = (RelativeLayout) convertView.findViewById(R.id.ly_wait_update_calories20);
	}

	/**
	 * Fills lyArrowCalories with meal_cals1 to meal_cals20, which binding shows only for Completed
	 * meals.
	 */
	private void setLyArrowCalories(Holder holder, View convertView){
		holder.lyArrowCalories[0] = (RelativeLayout) convertView.findViewById(R.id.meal_cals1);
		holder.lyArrowCalories[1] = (RelativeLayout) convertView.findViewById(R.id.meal_cals2);
		holder.lyArrowCalories[2] = (RelativeLayout) convertView.findViewById(R.id.meal_cals3);
		holder.lyArrowCalories[3] = (RelativeLayout) convertView.findViewById(R.id.meal_cals4);
		holder.lyArrowCalories[4] = (RelativeLayout) convertView.findViewById(R.id.meal_cals5);
		holder.lyArrowCalories[5] = (RelativeLayout) convertView.findViewById(R.id.meal_cals6);
		holder.lyArrowCalories[6] = (RelativeLayout) convertView.findViewById(R.id.meal_cals7);
		holder.lyArrowCalories[7] = (RelativeLayout) convertView.findViewById(R.id.meal_cals8);
		holder.lyArrowCalories[8] = (RelativeLayout) convertView.findViewById(R.id.meal_cals9);
		holder.lyArrowCalories[9] = (RelativeLayout) convertView.findViewById(R.id.meal_cals10);
		holder.lyArrowCalories[10] = (RelativeLayout) convertView.findViewById(R.id.meal_cals11);
		holder.lyArrowCalories[11] = (RelativeLayout) convertView.findViewById(R.id.meal_cals12);
		holder.lyArrowCalories[12] = (RelativeLayout) convertView.findViewById(R.id.meal_cals13);
		holder.lyArrowCalories[13] = (RelativeLayout) convertView.findViewById(R.id.meal_cals14);
		holder.lyArrowCalories[14] = (RelativeLayout) convertView.findViewById(R.id.meal_cals15);
		holder.lyArrowCalories[15] = (RelativeLayout) convertView.findViewById(R.id.meal_cals16);
		holder.lyArrowCalories[16] = (RelativeLayout) convertView.findViewById(R.id.meal_cals17);
		holder.lyArrowCalories[17] = (RelativeLayout) convertView.findViewById(R.id.meal_cals18);
		holder.lyArrowCalories[18] = (RelativeLayout) convertView.findViewById(R.id.meal_cals19);
		holder.lyArrowCalories[19] = (RelativeLayout) convertView.findViewById(R.id.meal_cals20);
	}

	/**
	 * Fills arrLayout with the slot containers lyMealDay1 to lyMealDay20. Each container's
	 * visibility decides whether its slot appears at all, and tapping it opens the meal's details.
	 */
	private void setRelativeArrLayout(Holder holder, View convertView){
		holder.arrLayout[0] = (RelativeLayout) convertView.findViewById(R.id.lyMealDay1);
		holder.arrLayout[1] = (RelativeLayout) convertView.findViewById(R.id.lyMealDay2);
		holder.arrLayout[2] = (RelativeLayout) convertView.findViewById(R.id.lyMealDay3);
		holder.arrLayout[3] = (RelativeLayout) convertView.findViewById(R.id.lyMealDay4);
		holder.arrLayout[4] = (RelativeLayout) convertView.findViewById(R.id.lyMealDay5);
		holder.arrLayout[5] = (RelativeLayout) convertView.findViewById(R.id.lyMealDay6);
		holder.arrLayout[6] = (RelativeLayout) convertView.findViewById(R.id.lyMealDay7);
		holder.arrLayout[7] = (RelativeLayout) convertView.findViewById(R.id.lyMealDay8);
		holder.arrLayout[8] = (RelativeLayout) convertView.findViewById(R.id.lyMealDay9);
		holder.arrLayout[9] = (RelativeLayout) convertView.findViewById(R.id.lyMealDay10);
		holder.arrLayout[10] = (RelativeLayout) convertView.findViewById(R.id.lyMealDay11);
		holder.arrLayout[11] = (RelativeLayout) convertView.findViewById(R.id.lyMealDay12);
		holder.arrLayout[12] = (RelativeLayout) convertView.findViewById(R.id.lyMealDay13);
		holder.arrLayout[13] = (RelativeLayout) convertView.findViewById(R.id.lyMealDay14);
		holder.arrLayout[14] = (RelativeLayout) convertView.findViewById(R.id.lyMealDay15);
		holder.arrLayout[15] = (RelativeLayout) convertView.findViewById(R.id.lyMealDay16);
		holder.arrLayout[16] = (RelativeLayout) convertView.findViewById(R.id.lyMealDay17);
		holder.arrLayout[17] = (RelativeLayout) convertView.findViewById(R.id.lyMealDay18);
		holder.arrLayout[18] = (RelativeLayout) convertView.findViewById(R.id.lyMealDay19);
		holder.arrLayout[19] = (RelativeLayout) convertView.findViewById(R.id.lyMealDay20);
	}

	/**
	 * Fills arrButtonAddMeal with btn_add_meal1 to btn_add_meal20. Binding shows the first one on
	 * empty days and the matching one for AddNew entries.
	 */
	private void setButtonAddMeal(Holder holder, View convertView){
		holder.arrButtonAddMeal[0] = (AbelRegularButton) convertView.findViewById(R.id.btn_add_meal1);
		holder.arrButtonAddMeal[1] = (AbelRegularButton) convertView.findViewById(R.id.btn_add_meal2);
		holder.arrButtonAddMeal[2] = (AbelRegularButton) convertView.findViewById(R.id.btn_add_meal3);
		holder.arrButtonAddMeal[3] = (AbelRegularButton) convertView.findViewById(R.id.btn_add_meal4);
		holder.arrButtonAddMeal[4] = (AbelRegularButton) convertView.findViewById(R.id.btn_add_meal5);
		holder.arrButtonAddMeal[5] = (AbelRegularButton) convertView.findViewById(R.id.btn_add_meal6);
		holder.arrButtonAddMeal[6] = (AbelRegularButton) convertView.findViewById(R.id.btn_add_meal7);
		holder.arrButtonAddMeal[7] = (AbelRegularButton) convertView.findViewById(R.id.btn_add_meal8);
		holder.arrButtonAddMeal[8] = (AbelRegularButton) convertView.findViewById(R.id.btn_add_meal9);
		holder.arrButtonAddMeal[9] = (AbelRegularButton) convertView.findViewById(R.id.btn_add_meal10);
		holder.arrButtonAddMeal[10] = (AbelRegularButton) convertView.findViewById(R.id.btn_add_meal11);
		holder.arrButtonAddMeal[11] = (AbelRegularButton) convertView.findViewById(R.id.btn_add_meal12);
		holder.arrButtonAddMeal[12] = (AbelRegularButton) convertView.findViewById(R.id.btn_add_meal13);
		holder.arrButtonAddMeal[13] = (AbelRegularButton) convertView.findViewById(R.id.btn_add_meal14);
		holder.arrButtonAddMeal[14] = (AbelRegularButton) convertView.findViewById(R.id.btn_add_meal15);
		holder.arrButtonAddMeal[15] = (AbelRegularButton) convertView.findViewById(R.id.btn_add_meal16);
		holder.arrButtonAddMeal[16] = (AbelRegularButton) convertView.findViewById(R.id.btn_add_meal17);
		holder.arrButtonAddMeal[17] = (AbelRegularButton) convertView.findViewById(R.id.btn_add_meal18);
		holder.arrButtonAddMeal[18] = (AbelRegularButton) convertView.findViewById(R.id.btn_add_meal19);
		holder.arrButtonAddMeal[19] = (AbelRegularButton) convertView.findViewById(R.id.btn_add_meal20);
	}
}
