/*
 * Shows meals with their Nutritionix details in a RecyclerView, one item_row_foodgenius row each
 * with the title, brand, calories and serving size. Tapping either the food name or the whole row
 * passes the meal at that index to the NutritionixSearchActivity listener. A null list is reported
 * as having no items.
 */
package com.wellalin.bleapp.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellalin.bleapp.R;
import com.wellalin.bleapp.activities.NutritionixSearchActivity;
import com.wellalin.bleapp.objects.MealObj;

import java.util.List;

public class NutritionixAdapter extends RecyclerView.Adapter<NutritionixAdapter.NutritionixViewHolder> {

    private List<MealObj> feedItemList;
    NutritionixSearchActivity.onNutritionixListener listener;

    /**
     * Public constructor.
     *
     */
    public NutritionixAdapter(List<MealObj> feedItemList,
                              NutritionixSearchActivity.onNutritionixListener listener) {
        super();
        this.feedItemList = feedItemList;
        this.listener = listener;

    }

    @Override
    public NutritionixViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the row's root layout params are not applied and
        // RecyclerView supplies default ones.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row_foodgenius, null);
        return new NutritionixViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NutritionixViewHolder nutritionixViewHolder, int i) {
        final MealObj mealObj = feedItemList.get(i);
        nutritionixViewHolder.tv_nutri_food_name.setText((mealObj.getTitle
                ()));
        // getNutritionixInfo is dereferenced here and below with no check, so every item bound
        // must carry Nutritionix info.
        nutritionixViewHolder.tv_nutri_branch_name.setText(mealObj.getNutritionixInfo().getBrand_name());
        // The line break puts the unit under the number, as the serving size text below also does.
        nutritionixViewHolder.tv_nutri_value.setText(mealObj.getCalories() + "\n cal");
        nutritionixViewHolder.tv_nutri_unit.setText(mealObj.getNutritionixInfo().getNf_serving_size_qty() + "\n" +
                mealObj.getNutritionixInfo().getNf_serving_size_unit());

        // The name view and the row container both send the same callback, so a tap anywhere on
        // the row selects the item.
        nutritionixViewHolder.tv_nutri_food_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The item is fetched from the list again at click time using the bound index,
                    // so it is whatever the list holds at that index when tapped.
                    listener.itemClicked(feedItemList.get(i));
                }
            }
        });
        nutritionixViewHolder.ly_item_meal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.itemClicked(feedItemList.get(i));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows nothing instead of failing.
        return (feedItemList != null) ? feedItemList.size() : 0;

    }

    /**
     * Holds the row's text views and container, looked up once when the holder is created.
     */
    public class NutritionixViewHolder extends RecyclerView.ViewHolder {


        protected TextView tv_nutri_food_name;

        protected TextView tv_nutri_unit;


        protected TextView tv_nutri_value;
        protected TextView tv_nutri_branch_name;

        protected LinearLayout ly_item_meal;

        public NutritionixViewHolder(View itemView) {
            super(itemView);


            this.tv_nutri_food_name = (TextView) itemView.findViewById(R.id.tv_nutri_food_name);
            this.tv_nutri_unit = (TextView) itemView.findViewById(R.id.tv_nutri_unit);
            this.tv_nutri_value = (TextView) itemView.findViewById(R.id.tv_nutri_value);
            this.tv_nutri_branch_name = (TextView) itemView.findViewById(R.id.tv_nutri_branch_name);
            this.ly_item_meal = (LinearLayout) itemView.findViewById(R.id.ly_item_meal);


        }
    }

}
