/*
 * Describes a logged meal, with its title, type, calories, image data, nested detail entries and
 * the day it was logged. The whole list of meals is stored as one JSON string in the app's shared
 * preferences. saveMealLocalInformation writes the list with Gson, and getMealLocalInformation
 * reads it back. The reader then fills in the transient dateTime of each meal by parsing its
 * DateLogmeal string, because that field is not part of the JSON. Several getters replace null
 * with an empty string on read and keep it.
 */
package com.wellalin.bleapp.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.Constants;
import com.wellalin.bleapp.config.GlobalValue;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class MealObj {

    String device_id;
    String fileName;
    String img_screenshot;
    Bitmap img_bitmap;
    int id;
    int uuid;
    String title;
    int meal_type;
    String from_to;
    double calories;
    String created;
    String modified;
    private boolean plus;
    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    boolean editMode;
    /**
     * Stays -1 unless a caller sets it through the setter or it is loaded from JSON.
     */
    private double calsTotalOfDay = -1;
    NutritionixInfo nutritionixInfo;
    private String DateLogmeal;
    private String nutritionID;

    public String getFileName() {
        if(fileName==null){
            fileName="";
        }
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    private int quantity;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    String status;

    public NutritionixInfo getNutritionixInfo() {
        return nutritionixInfo;
    }

    public void setNutritionixInfo(NutritionixInfo nutritionixInfo) {
        this.nutritionixInfo = nutritionixInfo;
    }

    public double getCalsTotalOfDay() {
        return calsTotalOfDay;
    }

    public void setCalsTotalOfDay(double calsTotalOfDay) {
        this.calsTotalOfDay = calsTotalOfDay;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUuid() {
        return uuid;
    }

    public void setUuid(int uuid) {
        this.uuid = uuid;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getImg_screenshot() {
        if(img_screenshot==null){
            img_screenshot="";
        }
        return img_screenshot;
    }

    public void setImg_screenshot(String img_screenshot) {
        this.img_screenshot = img_screenshot;
    }

    public String getTitle() {

        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMeal_type() {
        return meal_type;
    }

    public void setMeal_type(int meal_type) {
        this.meal_type = meal_type;
    }

    public String getFrom_to() {
        return from_to;
    }

    public void setFrom_to(String from_to) {
        this.from_to = from_to;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }


    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public Bitmap getImg_bitmap() {
        return img_bitmap;
    }

    public void setImg_bitmap(Bitmap img_bitmap) {
        this.img_bitmap = img_bitmap;
    }

    /**
     * Gives the text fields empty strings so their getters return "" rather than null. fileName,
     * DateLogmeal, nutritionID and the detail list stay null until they are set.
     */
    public MealObj(){
        device_id="";
        img_screenshot="";
        img_bitmap=null;
        title="";
        meal_type=0;
        from_to="";
        calories=0;
        created="";
        modified="";

        status="";
    }

    /**
     * Replaces any previously saved list. The whole list is serialized to one string under a
     * single key and written synchronously with commit. Any error is printed and the save is
     * skipped, so callers get no signal that it failed.
     */
    public static void saveMealLocalInformation(List<MealObj> lsPost){
        try {
            SharedPreferences preference = AscendApp.getInstance().getSharedPreferences(Constants.PREFS_NUTRIX, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = preference.edit();
            Gson gson = new Gson();
            String json = gson.toJson(lsPost);
            prefsEditor.putString(GlobalValue.SAVE_MEAL_INFORMATION, json);
            prefsEditor.commit();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Never returns null. When nothing is saved, the empty string makes Gson yield null and an
     * empty list is returned. Any read or parse error also gives an empty list.
     */
    public static List<MealObj>  getMealLocalInformation(){
        List<MealObj> lsPost=new ArrayList<MealObj>();

        SharedPreferences preference = AscendApp.getInstance().getSharedPreferences(Constants.PREFS_NUTRIX, Context.MODE_PRIVATE);
        try {
            Gson gson = new Gson();
            String json = preference.getString(GlobalValue.SAVE_MEAL_INFORMATION, "");
            MealObj[] mcArray = gson.fromJson(json, MealObj[].class);
            if (mcArray != null) {
                lsPost = new ArrayList<MealObj>(Arrays.asList(mcArray));
            }
            if(lsPost==null){
                lsPost=new ArrayList<MealObj>();
            }

            // dateTime is transient, so it is rebuilt here for each meal. A DateLogmeal that is
            // null or does not match the pattern gives the current time instead of failing the
            // whole load.
            for (MealObj mealObj:lsPost) {
                try {
                    DateTime mdate=DateTime.parse(mealObj.getDateLogmeal(), DateTimeFormat.forPattern("yyy-MM-dd"));
                    mealObj.setDateTime(mdate);
                }
                catch (Exception ex)
                {
                    mealObj.setDateTime(DateTime.now());
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            return new ArrayList<MealObj>();
        }
        return lsPost;
    }

    public boolean isPlus() {
        return plus;
    }

    public void setPlus(boolean plus) {
        this.plus = plus;
    }

    public List<MealObj> getMealDetails() {
        return mealDetails;
    }

    public void setMealDetails(List<MealObj> mealDetails) {
        this.mealDetails = mealDetails;
    }

    /**
     * Nested meals are saved and loaded together with their parent. Their dateTime is not rebuilt
     * on load, because getMealLocalInformation walks only the top-level list.
     */
    private List<MealObj> mealDetails;
    public DateTime getDateTime() {
        return dateTime;
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * transient keeps Gson from writing or reading this field, so after loading it is empty until
     * getMealLocalInformation sets it.
     */
    private transient DateTime dateTime;

    public String getDateLogmeal() {
        return DateLogmeal;
    }
    /**
     * Returns the logged date in "yyyy-MM-dd HH:mm:ss" form, or the current UTC time when
     * DateLogmeal does not parse. HH is the 24-hour clock.
     */
    public String convertDateLogToGMT() {

        DateTime current = DateTime.now(DateTimeZone.UTC);
        try {
            // A date-only pattern parses to midnight, so a successful parse always formats with a
            // time of 00:00:00.
            current = DateTime.parse(this.getDateLogmeal(), DateTimeFormat.forPattern("yyyy-MM-dd"));
            // toDateTime returns a new object and the result is not assigned, so current keeps its
            // parsed zone.
            current.toDateTime(DateTimeZone.UTC);
        } catch (Exception e) {

        }

        return current.toString("yyyy-MM-dd HH:mm:ss");
    }
    public void setDateLogmeal(String dateLogmeal) {
        DateLogmeal = dateLogmeal;
    }

    public String getNutritionID() {
        return nutritionID;
    }

    public void setNutritionID(String nutritionID) {
        this.nutritionID = nutritionID;
    }
}
