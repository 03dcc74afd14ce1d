/*
 * Feeds MealObj entries into a RecyclerView using the row_item_logmean layout, with the ViewHolder
 * looking up the row widgets once when it is created. onBindViewHolder first resets the row. It
 * then shows position 0 as an add-meal slot and decides the other rows' widgets from the meal
 * status, marking meals that carry a nutrition ID as "Completed" in the model itself. Every
 * position, 0 included, is given a screenshot or a placeholder image through the shared
 * ImageLoader. The two buttons call back into the LogmeanActivity.ViewDetailLogMeal listener.
 */
package com.wellalin.bleapp.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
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

public class MonthMealRecyclerAdapter extends RecyclerView.Adapter<MonthMealRecyclerAdapter.ViewHolder> {
    private static final String TAG = "MonthMealRecyclerAdapter";

    Context context;
    /**
     * Held by reference; counts and items are read from the caller's list on every call.
     */
    List<MealObj> lstItems;
    LogmeanActivity.ViewDetailLogMeal addListener;
    LayoutInflater inflater;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    AQuery aQuery;


    public MonthMealRecyclerAdapter(Context context, List<MealObj> lstMeals,
                                    LogmeanActivity.ViewDetailLogMeal addListener) {
        super();
        this.context = context;

        this.lstItems = lstMeals;
        this.addListener = addListener;
        aQuery = new AQuery(context);
        // This inflater is kept as a field, but onCreateViewHolder inflates through the parent's
        // context instead.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }



    @Override
    public MonthMealRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the row RecyclerView layout params
        // without adding it; RecyclerView attaches the view itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_item_logmean, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // Reset step, because holders are recycled and keep the widget visibility of the item they
        // last showed.
        holder.ly_arrow_tv_calories.setVisibility(View.GONE);
        holder.ly_wait_update_calories.setVisibility(View.VISIBLE);
        holder.btn_add_meal.setVisibility(View.VISIBLE);

        holder.tv_calories.setVisibility(View.GONE);
        final MealObj obj = lstItems.get(i);
        // Position 0 is the add-meal entry whatever meal sits at index 0 of the list.
        if (i == 0) {
            holder.ly_wait_update_calories.setVisibility(View.GONE);
            holder.btn_add_meal.setVisibility(View.VISIBLE);
            holder.img_meal.setVisibility(View.GONE);
            holder.btn_view_meal.setVisibility(View.GONE);
            holder.ly_arrow_tv_calories.setVisibility(View.GONE);
        } else {

            if (obj != null) {
                // A nutrition ID forces the "Completed" status, and the change is stored in the
                // shared list item.
                if (!TextUtils.isEmpty(obj.getNutritionID())) {
                    obj.setStatus("Completed");
                }
                // The add button is hidden first; of the status branches, only "AddNew" shows it
                // again.
                holder.btn_add_meal.setVisibility(View.GONE);
                // Statuses are compared case-insensitively; "Assignable" and "Failured" share one
                // layout with the waiting indicator, image and view button.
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
                    // Calories appear only in the completed state, alongside the arrow layout.
                    holder.tv_calories.setText("" + obj.getCalories());

                    holder.btn_add_meal.setVisibility(View.GONE);
                    holder.ly_wait_update_calories.setVisibility(View.GONE);
                }

            }
        }
            // The placeholder is set before any load so a recycled holder does not keep the
            // previous item's image; an empty screenshot string leaves only the placeholder.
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



        // New listeners are attached on every bind so they capture this position's meal and
        // replace those from the holder's previous item.
        holder.btn_view_meal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (addListener != null) {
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
    }

    @Override
    public int getItemCount() {
        return lstItems.size();
    }

    /**
     * Holds the row widgets, found once in the constructor and reused for every item this holder
     * is bound to.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView img_meal;
        public TextView tv_calories;
        public RelativeLayout ly_arrow_tv_calories;
        public RelativeLayout ly_wait_update_calories;
        public AbelRegularButton btn_add_meal;
        public Button btn_view_meal;

        public ViewHolder(View v) {
            super(v);

            img_meal = (CircleImageView) v.findViewById(R.id.img_meal);
            tv_calories = (TextView) v.findViewById(R.id.tv_calories);
            ly_arrow_tv_calories = (RelativeLayout) v.findViewById(R.id.ly_arrow_tv_calories);
            ly_wait_update_calories = (RelativeLayout) v.findViewById(R.id.ly_wait_update_calories);
            btn_add_meal = (AbelRegularButton) v.findViewById(R.id.btn_add_meal);
            btn_view_meal = (Button) v.findViewById(R.id.btn_view_meal);
        }
    }
}
