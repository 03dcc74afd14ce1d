/*
 * Runs a paged food search and shows the results in a RecyclerView. A search starts from the
 * "textSearch" intent extra when the screen opens, or from the Go button, which the Enter key also
 * triggers. callApiSearch requests one 20-row page for the current page and term, then appends the
 * parsed meals to the list the adapter reads. Scrolling near the end makes the scroll listener
 * request the next page with the stored term. Tapping a result stores it in GlobalValue.mealObj
 * and opens NutritionixFactsActivity.
 */
package com.wellalin.bleapp.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.adapters.NutritionixAdapter;
import com.wellalin.bleapp.config.GlobalValue;
import com.wellalin.bleapp.listener.EndlessRecyclerOnScrollListener;
import com.wellalin.bleapp.networks.ParserUtils;
import com.wellalin.bleapp.objects.MealObj;
import com.wellalin.bleapp.utils.AbelEditText;
import com.wellalin.bleapp.utils.Initialize;
import com.wellalin.bleapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Search screen for foods: the pages of a search are appended to one shared list, which the
 * adapter reads directly; a new search clears it.
 */
public class NutritionixSearchActivity extends Activity implements View.OnClickListener {
    private RecyclerView recycler_view_nutrition_food;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * The adapter is built on this same list object, so it must be cleared and appended in place,
     * never reassigned, or the adapter stops seeing changes.
     */
    private List<MealObj> lstNutritionixItems = new ArrayList<>();
    private AbelEditText edt_search_nutrition;
    private ImageView btn_back;
    private Button btn_go;
    private EndlessRecyclerOnScrollListener scrollListener;
    AQuery aQuery;
    ProgressDialog progressDialog;
    /**
     * Zero-based page index; it sets the offsets in the next request's URL.
     */
    int page = 0;
    /**
     * The term that load-more requests reuse, so paging stays on the same search even if the text
     * box has since been edited.
     */
    String textSearch = "";

    /**
     * The adapter calls this when a result row is chosen; getViewController supplies the one
     * implementation.
     */
    public interface onNutritionixListener {
        void itemClicked(MealObj info);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_go:
                // The input is trimmed first, so input made only of spaces counts as empty and
                // gets the "Enter the food." toast.
                String food_name = edt_search_nutrition.getText().toString().trim();
                if (TextUtils.isEmpty(food_name)) {
                    ToastUtils.showToast(this, "Enter the food.");
                } else {
                    // Without a connection the old results and page state are left untouched.
                    if (!Initialize.isConnected(this)) {
                        ToastUtils.showToast(this, "An internet connection is required.");
                    } else {
                        // A new search is a new list, from its first page.
                        lstNutritionixItems.clear();
                        mAdapter.notifyDataSetChanged();
                        page = 0;
                        scrollListener.reset();
                        textSearch = food_name;
                        callApiSearch(food_name);
                    }
                }
                break;
        }
    }

    /**
     * Fetches the page held in page for the given term and appends it; callers must set page
     * before calling.
     */
    private void callApiSearch(String food_name) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edt_search_nutrition.getWindowToken(), 0);

        // Builds a new dialog on every call, using a Holo light theme from Honeycomb upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            progressDialog = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        } else {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        progressDialog.setMessage("Processing...");
        progressDialog.setCanceledOnTouchOutside(false);
        // The back key can dismiss the dialog, but a touch outside it cannot.
        progressDialog.setCancelable(true);
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();

        // The format string takes the term, URL-encoded, then the start and end offsets in that
        // order, 20 rows per page.
        String url_search = String.format(GlobalValue.URL_NUTRITIONIX_SEARCH(), Uri.encode(food_name), page * 20, (page + 1) * 20);

        aQuery.ajax(url_search, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                try {
                    // Any parse or update exception is only printed, so a failed page adds nothing
                    // and leaves the list as it was.
                    List<MealObj> lsMeal = ParserUtils.parseNutritionObject(object);
                    lstNutritionixItems.addAll(lsMeal);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Dismissed after the try block, so the dialog closes whether parsing succeeded or
                // not.
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aQuery = new AQuery(this);
        setContentView(R.layout.activity_nutritionix_search);
        getViewController();

        // When opened with extras, the search runs at once with page still 0.
        Bundle bundleNutrition = getIntent().getExtras();
        if (bundleNutrition != null) {
            textSearch = bundleNutrition.getString("textSearch");
            Log.e("textSearch", textSearch);
            callApiSearch(textSearch);
        }
        edt_search_nutrition.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key-down half of Enter acts, so one press runs one search.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    btn_go.callOnClick();
                }
                // Returning false lets the edit text still handle the key itself.
                return false;
            }

        });
    }

    /**
     * Must run before the extras search in onCreate, since callApiSearch uses the edit text, the
     * adapter and the dialog context set up here.
     */
    private void getViewController() {
        recycler_view_nutrition_food = (RecyclerView) findViewById(R.id.recycler_view_nutrition_food);
        recycler_view_nutrition_food.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recycler_view_nutrition_food.setLayoutManager(mLayoutManager);

        mAdapter = new NutritionixAdapter(lstNutritionixItems, new onNutritionixListener() {
            @Override
            public void itemClicked(MealObj info) {
                // The chosen meal goes through the static GlobalValue field rather than the
                // intent.
                GlobalValue.mealObj = info;
                startActivity(new Intent(NutritionixSearchActivity.this, NutritionixFactsActivity.class));
            }
        });
        recycler_view_nutrition_food.setAdapter(mAdapter);
        // The listener is kept in scrollListener so a new search from onClick can call reset on
        // it.
        recycler_view_nutrition_food.setOnScrollListener(scrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int nextPage) {
                // The scroll listener supplies the next page number; the term is the one the
                // list was searched for, from the intent extra or the last Go.
                page = nextPage;
                callApiSearch(textSearch);
            }
        });

        edt_search_nutrition = (AbelEditText) findViewById(R.id.edt_search_nutrition);
        btn_go = (Button) findViewById(R.id.btn_go);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_go.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }
}
