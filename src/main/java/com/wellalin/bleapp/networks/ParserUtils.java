/*
 * Converts JSON responses into user, meal, nutrition and firmware objects, or writes the user
 * fields into the shared app-wide user. Every parser reads values through the getXxxValue or
 * parseField helpers, so a missing or null key gives "", 0, 0.0 or false rather than an exception.
 * Each parser catches its own exceptions and prints them, so callers never see a parse error.
 * Instead they get null, a partly filled object, or a list cut short at the first bad element.
 * Image paths that are not empty are joined to GlobalValue.HOST to form full URLs.
 */
package com.wellalin.bleapp.networks;

import android.util.Log;

import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.GlobalValue;
import com.wellalin.bleapp.objects.FirmWareObject;
import com.wellalin.bleapp.objects.MealObj;
import com.wellalin.bleapp.objects.NutritionixInfo;
import com.wellalin.bleapp.objects.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserUtils {
    /**
     * Log tag used by the getJsonObject and getJsonArray fallbacks.
     */
    private final static String TAG = "ParserUtils";

    /**
     * Copies the "data" object of a profile response onto AscendApp's shared userGlobal instead of
     * returning a new object, so every screen reading that instance sees the update.
     */
    public static void parseUserUpdateInfo(JSONObject jsonObject) {
        try {
            // If "data" is absent, this throws before any setter runs and userGlobal stays
            // unchanged. A failure further down leaves the fields already set in place.
            JSONObject jobUser = jsonObject.getJSONObject("data");
            AscendApp.getInstance().userGlobal.setId(getIntValue(jobUser, "id"));
            AscendApp.getInstance().userGlobal.setEmail(getStringValue(jobUser, "email"));
            AscendApp.getInstance().userGlobal.setName(getStringValue(jobUser, "first_name"));
            AscendApp.getInstance().userGlobal.setGender(getStringValue(jobUser, "gender"));
            AscendApp.getInstance().userGlobal.setHeight(getDoubleValue(jobUser, "height"));
            AscendApp.getInstance().userGlobal.setWeight(getDoubleValue(jobUser, "weight"));
            AscendApp.getInstance().userGlobal.setAge(getIntValue(jobUser, "age"));
            // An empty or missing image path is stored as "" rather than as the bare host prefix.
            if(!getStringValue(jobUser, "profile_image_url").equalsIgnoreCase("")) {
                AscendApp.getInstance().userGlobal.setProfileimage(GlobalValue.HOST +getStringValue(jobUser, "profile_image_url"));
            } else {
                AscendApp.getInstance().userGlobal.setProfileimage("");
            }
            AscendApp.getInstance().userGlobal.setJoined_date(getStringValue(jobUser, "joined_date"));
            AscendApp.getInstance().userGlobal.setPlatform(getIntValue(jobUser, "platform"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new UserInfo from a registration response, or returns null when there is no "data"
     * object, because the instance is only created after that lookup succeeds.
     */
    public static UserInfo parserUserRegister(JSONObject jsonObject) {
        UserInfo mUserInfo = null;
        try {
            JSONObject jobUser = jsonObject.getJSONObject("data");
            mUserInfo = new UserInfo();
            mUserInfo.setId(getIntValue(jobUser, "id"));
            // The token is read from the top-level object, not from "data".
            mUserInfo.setUserToken(getStringValue(jsonObject, "api_token"));
            mUserInfo.setEmail(getStringValue(jobUser, "email"));
            mUserInfo.setName(getStringValue(jobUser, "first_name"));
            mUserInfo.setGender(getStringValue(jobUser, "gender"));
            mUserInfo.setHeight(getDoubleValue(jobUser, "height"));
            mUserInfo.setWeight(getDoubleValue(jobUser, "weight"));
            mUserInfo.setAge(getIntValue(jobUser, "age"));
            // Unlike the login and update parsers, the image path is stored as received, without
            // the HOST prefix.
            mUserInfo.setProfileimage(getStringValue(jobUser, "profile_image_url"));
            mUserInfo.setJoined_date(getStringValue(jobUser, "joined_date"));
            mUserInfo.setPlatform(getIntValue(jobUser, "platform"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mUserInfo;
    }

    /**
     * Builds a UserInfo from a login response, including the token and the password field from
     * "data".
     */
    public static UserInfo parserUserLogin(JSONObject jsonObject) {
        UserInfo mUserInfo = null;
        try {
            // The object is created and the token is set before "data" is looked up. A response
            // without "data" therefore yields a UserInfo holding only the token, not null.
            mUserInfo = new UserInfo();
            mUserInfo.setUserToken(getStringValue(jsonObject, "api_token"));
            JSONObject jobUser = jsonObject.getJSONObject("data");
            mUserInfo.setId(getIntValue(jobUser, "id"));
            mUserInfo.setEmail(getStringValue(jobUser, "email"));
            mUserInfo.setName(getStringValue(jobUser, "first_name"));
            mUserInfo.setPassword(getStringValue(jobUser, "password"));
            mUserInfo.setGender(getStringValue(jobUser, "gender"));
            mUserInfo.setHeight(getDoubleValue(jobUser, "height"));
            mUserInfo.setWeight(getDoubleValue(jobUser, "weight"));
            mUserInfo.setAge(getIntValue(jobUser, "age"));
            if(!getStringValue(jobUser, "profile_image_url").equalsIgnoreCase("")) {
                mUserInfo.setProfileimage(GlobalValue.HOST +getStringValue(jobUser, "profile_image_url"));
            } else {
                mUserInfo.setProfileimage("");
            }

            mUserInfo.setJoined_date(getStringValue(jobUser, "joined_date"));
            mUserInfo.setPlatform(getIntValue(jobUser, "platform"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mUserInfo;
    }


    /**
     * Parses the "data" array into meals in array order. Each meal also carries a running calorie
     * sum over the entries parsed so far.
     */
    public static List<MealObj> parserListMeal(JSONObject jsonObject) {
        List<MealObj> lstList = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // The running sum covers the whole array in order and does not restart when the "date"
            // field changes between entries.
            double totalCalories = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                MealObj mealObj = new MealObj();
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                mealObj.setId(getIntValue(jsonObject1, "id"));
                mealObj.setNutritionID(getStringValue(jsonObject1, "nutrition_id"));
                mealObj.setTitle(getStringValue(jsonObject1, "product_name"));
                mealObj.setStatus(getStringValue(jsonObject1,"status"));
                mealObj.setCalories(getDoubleValue(jsonObject1, "number_of_calories"));

                if(!getStringValue(jsonObject1, "image_url").equalsIgnoreCase("")) {
                    mealObj.setImg_screenshot(GlobalValue.HOST +getStringValue(jsonObject1, "image_url"));
                } else {
                    mealObj.setImg_screenshot("");
                }

                // Joda parses the ISO-style "created_at" text as UTC. A string it cannot parse
                // throws, which the outer catch turns into an early return with only the meals
                // already added.
                org.joda.time.DateTime dt = new org.joda.time.DateTime(getStringValue(jsonObject1, "created_at"),DateTimeZone.UTC);
                mealObj.setDateTime(dt);
                mealObj.setCreated(getStringValue(jsonObject1, "date"));
                // For calories 200 and then 350, the first meal gets a day total of 200 and the
                // second 550.
                totalCalories += mealObj.getCalories();
                mealObj.setCalsTotalOfDay(totalCalories);
                lstList.add(mealObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lstList;
    }

    /**
     * Parses a single meal from the "data" object. Returns null if "data" is missing, otherwise a
     * meal with whatever fields were read before any failure.
     */
    public static MealObj parserOneMeal(JSONObject jsonObject) {
        MealObj mealObj = null;
        try {
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            mealObj = new MealObj();
            mealObj.setId(getIntValue(jsonObject1, "id"));
            mealObj.setNutritionID(getStringValue(jsonObject1, "nutrition_id"));
            mealObj.setTitle(getStringValue(jsonObject1, "product_name"));
            mealObj.setStatus(getStringValue(jsonObject1,"status"));
            mealObj.setCalories(getDoubleValue(jsonObject1, "number_of_calories"));

            if(!getStringValue(jsonObject1, "image_url").equalsIgnoreCase("")) {
                mealObj.setImg_screenshot(GlobalValue.HOST +getStringValue(jsonObject1, "image_url"));
            } else {
                mealObj.setImg_screenshot("");
            }
            DateTime dt = new org.joda.time.DateTime(getStringValue(jsonObject1, "created_at"),DateTimeZone.UTC);
            mealObj.setCreated(getStringValue(jsonObject1, "date"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mealObj;
    }


    /**
     * Reads the value as a string and parses it again as a JSON object. On a missing key or text
     * that is not an object, it logs and returns a new empty JSONObject, never null.
     */
    public static JSONObject getJsonObject(JSONObject jsonObject, String key) {
        JSONObject jsonObject1 = new JSONObject();
        try {
            String json = jsonObject.getString(key);
            jsonObject1 = new JSONObject(json);
        } catch (JSONException e) {
            Log.d(TAG, "JSONObject width" + key + " is null");
        }
        return jsonObject1;
    }

    /**
     * Returns the array under the key, or a new empty JSONArray after logging when the key is
     * missing or is not an array.
     */
    public static JSONArray getJsonArray(JSONObject jsonObject, String key) {
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = jsonObject.getJSONArray(key);
        } catch (JSONException e) {
            Log.d(TAG, "array width" + key + " is null");
        }
        return jsonArray;
    }

    /**
     * Returns "" for a missing key or a JSON null. Other values, such as numbers, come back as
     * their string form.
     */
    public static String getStringValue(JSONObject jsonObject, String key) {
        String value = "";
        try {
            // isNull is true both for an absent key and for an explicit JSON null, so both give
            // "".
            if (!jsonObject.isNull(key))
                value = jsonObject.getString(key);
            else
                value = "";
        } catch (JSONException e) {

        }
        return value;
    }

    /**
     * Returns 0 when the key is missing, null, or cannot be converted to a long.
     */
    public static long getLongValue(JSONObject jsonObject, String key) {
        long value = 0;
        try {
            if (!jsonObject.isNull(key))
                value = jsonObject.getLong(key);

        } catch (JSONException e) {

        }
        return value;
    }

    /**
     * Returns 0 for missing, null or unconvertible values, so a real id or age of 0 cannot be told
     * apart from an absent one.
     */
    public static int getIntValue(JSONObject jsonObject, String key) {
        int value = 0;
        try {
            if (!jsonObject.isNull(key))
                value = jsonObject.getInt(key);

        } catch (JSONException e) {

        }
        return value;
    }

    /**
     * The primitive result is boxed to Double, so the value is never null. It falls back to 0.0 on
     * the same cases as the int helper.
     */
    public static Double getDoubleValue(JSONObject jsonObject, String key) {
        double value = 0;
        try {
            if (!jsonObject.isNull(key))
                value = jsonObject.getDouble(key);

        } catch (JSONException e) {

        }
        return value;
    }

    /**
     * Returns false when the key is missing, null, or holds a value org.json cannot read as a
     * boolean.
     */
    public static boolean getBooleanValue(JSONObject jsonObject, String key) {
        boolean value = false;
        try {
            if (!jsonObject.isNull(key))
                value = jsonObject.getBoolean(key);

        } catch (JSONException e) {

        }
        return value;
    }

    /**
     * Turns a search response into meals. Each element of "hits" holds a nested "fields" object
     * whose nutrition values are all kept as strings in a NutritionixInfo.
     */
    public static List<MealObj> parseNutritionObject(JSONObject jsonObject) {
        List<MealObj> lstMeal = new ArrayList<>();
        try {
            // A missing "hits" array or a hit that is not an object throws JSONException here or
            // in the loop. The method then returns the meals built up to that point.
            JSONArray jsonArray = jsonObject.getJSONArray("hits");
            for(int i=0;i<jsonArray.length();i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                NutritionixInfo nutritionixInfo = new NutritionixInfo();
                // parseField looks inside the hit's "fields" object. A hit without it gets "" for
                // every field instead of stopping the loop.
                nutritionixInfo.setItem_id(parseField(jsonObject1,"item_id"));
                nutritionixInfo.setItem_name(parseField(jsonObject1, "item_name"));
                nutritionixInfo.setBrand_id(parseField(jsonObject1, "brand_id"));
                nutritionixInfo.setBrand_name(parseField(jsonObject1, "brand_name"));
                nutritionixInfo.setItem_description(parseField(jsonObject1, "item_description"));
                nutritionixInfo.setNf_ingredient_statement(parseField(jsonObject1, "nf_ingredient_statement"));
                nutritionixInfo.setNf_water_grams(parseField(jsonObject1, "nf_water_grams"));
                nutritionixInfo.setNf_calories(parseField(jsonObject1, "nf_calories"));
                nutritionixInfo.setNf_calories_from_fat(parseField(jsonObject1, "nf_calories_from_fat"));
                nutritionixInfo.setNf_total_fat(parseField(jsonObject1, "nf_total_fat"));
                nutritionixInfo.setNf_saturated_fat(parseField(jsonObject1, "nf_saturated_fat"));
                nutritionixInfo.setNf_trans_fatty_acid(parseField(jsonObject1, "nf_trans_fatty_acid"));
                nutritionixInfo.setNf_polyunsaturated_fat(parseField(jsonObject1,"nf_polyunsaturated_fat"));
                nutritionixInfo.setNf_cholesterol(parseField(jsonObject1, "nf_cholesterol"));
                nutritionixInfo.setNf_sodium(parseField(jsonObject1, "nf_sodium"));
                nutritionixInfo.setNf_total_carbohydrate(parseField(jsonObject1, "nf_total_carbohydrate"));
                nutritionixInfo.setNf_dietary_fiber(parseField(jsonObject1, "nf_dietary_fiber"));
                nutritionixInfo.setNf_protein(parseField(jsonObject1, "nf_protein"));
                nutritionixInfo.setNf_vitamin_a_dv(parseField(jsonObject1, "nf_vitamin_a_dv"));
                nutritionixInfo.setNf_vitamin_c_dv(parseField(jsonObject1, "nf_vitamin_c_dv"));
                nutritionixInfo.setNf_calcium_dv(parseField(jsonObject1, "nf_calcium_dv"));
                nutritionixInfo.setNf_iron_dv(parseField(jsonObject1, "nf_iron_dv"));
                nutritionixInfo.setNf_servings_per_container(parseField(jsonObject1, "nf_servings_per_container"));
                nutritionixInfo.setNf_serving_size_qty(parseField(jsonObject1, "nf_serving_size_qty"));
                nutritionixInfo.setNf_serving_size_unit(parseField(jsonObject1, "nf_serving_size_unit"));
                nutritionixInfo.setNf_serving_weight_grams(parseField(jsonObject1, "nf_serving_weight_grams"));
                // Each result starts with a count of one item.
                nutritionixInfo.setNumberItem(1);

                MealObj mealObj = new MealObj();
                mealObj.setNutritionixInfo(nutritionixInfo);
                mealObj.setTitle(nutritionixInfo.getItem_name());
                // The meal's title and calories are copied from the parsed info, so they reflect
                // the string values read just above.
                mealObj.setCalories(nutritionixInfo.getNf_caloriesDouble());
                lstMeal.add(mealObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lstMeal;
    }

    /**
     * Reads the same nutrition keys as the search parser, but directly from a flat object with no
     * "fields" wrapper. It returns only the NutritionixInfo. Missing keys give "", so the result
     * is never null.
     */
    public static NutritionixInfo parseNutritionObjectForDetail(JSONObject jsonObject) {
        NutritionixInfo nutritionixInfo = new NutritionixInfo();
        nutritionixInfo.setItem_id(parseFieldOne(jsonObject,"item_id"));
        nutritionixInfo.setItem_name(parseFieldOne(jsonObject, "item_name"));
        nutritionixInfo.setBrand_id(parseFieldOne(jsonObject, "brand_id"));
        nutritionixInfo.setBrand_name(parseFieldOne(jsonObject, "brand_name"));
        nutritionixInfo.setItem_description(parseFieldOne(jsonObject, "item_description"));
        nutritionixInfo.setNf_ingredient_statement(parseFieldOne(jsonObject, "nf_ingredient_statement"));
        nutritionixInfo.setNf_water_grams(parseFieldOne(jsonObject, "nf_water_grams"));
        nutritionixInfo.setNf_calories(parseFieldOne(jsonObject, "nf_calories"));
        nutritionixInfo.setNf_calories_from_fat(parseFieldOne(jsonObject, "nf_calories_from_fat"));
        nutritionixInfo.setNf_total_fat(parseFieldOne(jsonObject, "nf_total_fat"));
        nutritionixInfo.setNf_saturated_fat(parseFieldOne(jsonObject, "nf_saturated_fat"));
        nutritionixInfo.setNf_trans_fatty_acid(parseFieldOne(jsonObject, "nf_trans_fatty_acid"));
        nutritionixInfo.setNf_polyunsaturated_fat(parseFieldOne(jsonObject, "nf_polyunsaturated_fat"));
        nutritionixInfo.setNf_cholesterol(parseFieldOne(jsonObject, "nf_cholesterol"));
        nutritionixInfo.setNf_sodium(parseFieldOne(jsonObject, "nf_sodium"));
        nutritionixInfo.setNf_total_carbohydrate(parseFieldOne(jsonObject, "nf_total_carbohydrate"));
        nutritionixInfo.setNf_dietary_fiber(parseFieldOne(jsonObject, "nf_dietary_fiber"));
        nutritionixInfo.setNf_protein(parseFieldOne(jsonObject, "nf_protein"));
        nutritionixInfo.setNf_vitamin_a_dv(parseFieldOne(jsonObject, "nf_vitamin_a_dv"));
        nutritionixInfo.setNf_vitamin_c_dv(parseFieldOne(jsonObject, "nf_vitamin_c_dv"));
        nutritionixInfo.setNf_calcium_dv(parseFieldOne(jsonObject, "nf_calcium_dv"));
        nutritionixInfo.setNf_iron_dv(parseFieldOne(jsonObject, "nf_iron_dv"));
        nutritionixInfo.setNf_servings_per_container(parseFieldOne(jsonObject, "nf_servings_per_container"));
        nutritionixInfo.setNf_serving_size_qty(parseFieldOne(jsonObject, "nf_serving_size_qty"));
        nutritionixInfo.setNf_serving_size_unit(parseFieldOne(jsonObject, "nf_serving_size_unit"));
        nutritionixInfo.setNf_serving_weight_grams(parseFieldOne(jsonObject, "nf_serving_weight_grams"));
        nutritionixInfo.setNumberItem(1);
        return nutritionixInfo;
    }

    /**
     * Same flat field reading as parseNutritionObjectForDetail, but the info is wrapped in a
     * MealObj with its title and calories copied in, the same way search results are built.
     */
    public static MealObj parseOneNutritionObject(JSONObject jsonObject) {
        NutritionixInfo nutritionixInfo = new NutritionixInfo();
        nutritionixInfo.setItem_id(parseFieldOne(jsonObject,"item_id"));
        nutritionixInfo.setItem_name(parseFieldOne(jsonObject, "item_name"));
        nutritionixInfo.setBrand_id(parseFieldOne(jsonObject, "brand_id"));
        nutritionixInfo.setBrand_name(parseFieldOne(jsonObject, "brand_name"));
        nutritionixInfo.setItem_description(parseFieldOne(jsonObject, "item_description"));
        nutritionixInfo.setNf_ingredient_statement(parseFieldOne(jsonObject, "nf_ingredient_statement"));
        nutritionixInfo.setNf_water_grams(parseFieldOne(jsonObject, "nf_water_grams"));
        nutritionixInfo.setNf_calories(parseFieldOne(jsonObject, "nf_calories"));
        nutritionixInfo.setNf_calories_from_fat(parseFieldOne(jsonObject, "nf_calories_from_fat"));
        nutritionixInfo.setNf_total_fat(parseFieldOne(jsonObject, "nf_total_fat"));
        nutritionixInfo.setNf_saturated_fat(parseFieldOne(jsonObject, "nf_saturated_fat"));
        nutritionixInfo.setNf_trans_fatty_acid(parseFieldOne(jsonObject, "nf_trans_fatty_acid"));
        nutritionixInfo.setNf_polyunsaturated_fat(parseFieldOne(jsonObject, "nf_polyunsaturated_fat"));
        nutritionixInfo.setNf_cholesterol(parseFieldOne(jsonObject, "nf_cholesterol"));
        nutritionixInfo.setNf_sodium(parseFieldOne(jsonObject, "nf_sodium"));
        nutritionixInfo.setNf_total_carbohydrate(parseFieldOne(jsonObject, "nf_total_carbohydrate"));
        nutritionixInfo.setNf_dietary_fiber(parseFieldOne(jsonObject, "nf_dietary_fiber"));
        nutritionixInfo.setNf_protein(parseFieldOne(jsonObject, "nf_protein"));
        nutritionixInfo.setNf_vitamin_a_dv(parseFieldOne(jsonObject, "nf_vitamin_a_dv"));
        nutritionixInfo.setNf_vitamin_c_dv(parseFieldOne(jsonObject, "nf_vitamin_c_dv"));
        nutritionixInfo.setNf_calcium_dv(parseFieldOne(jsonObject, "nf_calcium_dv"));
        nutritionixInfo.setNf_iron_dv(parseFieldOne(jsonObject, "nf_iron_dv"));
        nutritionixInfo.setNf_servings_per_container(parseFieldOne(jsonObject, "nf_servings_per_container"));
        nutritionixInfo.setNf_serving_size_qty(parseFieldOne(jsonObject, "nf_serving_size_qty"));
        nutritionixInfo.setNf_serving_size_unit(parseFieldOne(jsonObject, "nf_serving_size_unit"));
        nutritionixInfo.setNf_serving_weight_grams(parseFieldOne(jsonObject, "nf_serving_weight_grams"));
        nutritionixInfo.setNumberItem(1);
        MealObj meal = new MealObj();
        meal.setNutritionixInfo(nutritionixInfo);
        meal.setTitle(nutritionixInfo.getItem_name());
        meal.setCalories(nutritionixInfo.getNf_caloriesDouble());
        return meal;
    }

    /**
     * Reads one value from the nested "fields" object as a string. It returns "" if either
     * "fields" or the key is missing.
     */
    private static String parseField(JSONObject jsonObject, String name) {
        String value = "";
        try {
            JSONObject jsonObject1 = jsonObject.getJSONObject("fields");
            value = jsonObject1.getString(name);
            // Every occurrence of the text "null" is removed, so a JSON null read as the string
            // "null" becomes "".
            value = value.replace("null","");
        } catch (JSONException e) {}
        return value;
    }

    /**
     * Reads a value as a string straight from the given object, with the same "" fallback and
     * "null" removal as parseField.
     */
    private static String parseFieldOne(JSONObject jsonObject, String name) {
        String value = "";
        try {
            value = jsonObject.getString(name);
            value = value.replace("null", "");
        } catch (JSONException e) {}
        return value;
    }

    /**
     * Parses the "data" array into version and file URL pairs in array order. Nothing is logged
     * when parsing fails.
     */
    public static List<FirmWareObject> parseFirmWare(JSONObject jsonObject) {
        List<FirmWareObject> lst = new ArrayList<>();
        try {
            JSONArray arrData = jsonObject.getJSONArray("data");
            for(int i=0;i<arrData.length();i++) {
                JSONObject jsonObject1 = arrData.getJSONObject(i);
                FirmWareObject firmWareObject = new FirmWareObject();
                // getString throws when "version" or "file_url" is missing. That ends the loop,
                // and the list keeps only the entries before the bad one.
                firmWareObject.setVersion(jsonObject1.getString("version"));
                firmWareObject.setFileUrl(jsonObject1.getString("file_url"));
                lst.add(firmWareObject);
            }
        } catch (JSONException e) {}
        return lst;
    }
}
