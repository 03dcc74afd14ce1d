/*
 * Holds the user's profile, device link, goals and sync state, and persists the whole object as
 * one JSON string in shared preferences. saveUserInformation fills in defaults, turns the two
 * DateTime fields into date strings and hides those fields from Gson while serializing.
 * getUserInformation reverses this by parsing the strings back. Unit helpers derive stride length,
 * weight in kilograms, calories and miles from steps, using height, weight and gender. Several
 * getters substitute a default for null or zero and store it, so reading can change the object.
 */
package com.wellalin.bleapp.objects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.GlobalValue;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class UserInfo {

    private String name = "";

    private String deviceAddress;
    private String deviceName;
    private boolean firstTimeConnect;
    private boolean logged;
    private List<LatLng> userLatLng;
    private LatLng startPosition;
    private LatLng endPosition;

    private String modified_at;

    private String email;

    private int hour;
    private int minute;

    private int id;

    private String password = "";

    private String avatar;

    /**
     * Default height and weight, used by the stride and calorie formulas until they are set;
     * getWeightInKg turns 150 into 68.1.
     */
    private double height = 68;

    private double weight = 150;

    private int status;

    private String profile_image;

    public double point;

    private String created_at = "";

    private String userToken = "";

    private int token;

    private int platform;

    private int user_role;

    private String joined_date;

    private boolean mapped;

    private String userID;


    /**
     * Not written to the JSON by saveUserInformation; it travels instead as strLastTimeSyned in
     * yyyy-MM-dd form.
     */
    private DateTime lastTimeSyned;

    private String strLastTimeSyned;

    private boolean sleepMode = false;



    public List<Location> getLstHistoryLocations() {
        return lstHistoryLocations;
    }

    public void setLstHistoryLocations(List<Location> lstHistoryLocations) {
        this.lstHistoryLocations = lstHistoryLocations;
    }

    private List<Location> lstHistoryLocations = new ArrayList<>();

    private int launcherApp;

    public String getAvatar() {
        if (avatar == null) {
            avatar = "";
        }
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }


    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public int getPlatform() {
        return platform;
    }
    public List<LatLng> getUserLatLng() {
        return userLatLng;
    }

    public void setUserLatLng(List<LatLng> userLatLng) {
        this.userLatLng = userLatLng;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getUser_role() {
        return user_role;
    }

    public void setUser_role(int user_role) {
        this.user_role = user_role;
    }

    public String getJoined_date() {
        return joined_date;
    }

    public void setJoined_date(String joined_date) {
        this.joined_date = joined_date;
    }

    public LatLng getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(LatLng startPosition) {
        this.startPosition = startPosition;
    }

    public LatLng getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(LatLng endPosition) {
        this.endPosition = endPosition;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    /**
     * Zero is treated as unset and replaced by 8 in the field. saveUserInformation and
     * getUserInformation replace zero with 7, so which value appears depends on which path runs
     * first.
     */
    public int getHour() {
        if(hour==0){
            hour=8;
        }
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getModified_at() {
        return modified_at;
    }

    public void setModified_at(String modified_at) {
        this.modified_at = modified_at;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    private int age = 25;

    private int sleepGoal;

    /**
     * Returns a fixed list of eight sample entries built with the five-argument constructor; the
     * values are constants, not stored data.
     */
    public static ArrayList<UserInfo> getUsers() {
        ArrayList<UserInfo> users = new ArrayList<UserInfo>();

        users.add(new UserInfo("TODAY", 2, 500, 150, 22000));
        users.add(new UserInfo("YESTERDAY", 6, 500, 150, 24000));
        users.add(new UserInfo("Mon", 3, 600, 151, 25000));
        users.add(new UserInfo("Tue", 4, 700, 152, 26000));
        users.add(new UserInfo("We", 5, 800, 153, 27000));
        users.add(new UserInfo("Th", 7, 900, 154, 28000));
        users.add(new UserInfo("Fr", 8, 100, 155, 29000));
        users.add(new UserInfo("Sa", 9, 300, 156, 26000));
        return users;
    }


    /**
     * Goals are derived from 10000 steps using the default weight, height and gender. Calories
     * come from 68.1 × 0.5 / 750 = 0.0454 per step, giving 454. Miles come to about 4.43, since
     * gender is still "" here and the non-male stride of 71.33 is used.
     */
    public UserInfo() {
        stepGoal = 10000;
        sleepGoal = 10;
        milesGoal = ConvertStepToMiles(stepGoal);
        caloriesGoal = ConvertStepToCalories(stepGoal);
        email = "";
        firstTime = true;

        gender = "";

        created_at_dateObject = DateTime.now();
        // The first day of the current month at the current time of day; it is set so that
        // saveUserInformation can format it.
        lastTimeSyned = DateTime.now().withDayOfMonth(1);
    }

    /**
     * Copies the given counts straight into the goal fields without conversion. Unlike the
     * no-argument constructor, it leaves created_at_dateObject and lastTimeSyned null.
     */
    public UserInfo(String name, double point, float caloriesCount, float milesCount, double stepCount) {
        email = "";
        firstTime = true;
        gender = "";
        this.name = name;
        this.point = point;
        this.caloriesGoal = caloriesCount;
        this.milesGoal = milesCount;
        this.stepGoal = stepCount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getProfileimage() {
        if (profile_image == null) {
            profile_image = "";
        }
        return profile_image;
    }

    public void setProfileimage(String profile_image) {
        this.profile_image = profile_image;
    }

    public String getName() {
        if (name == null) {
            name = "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public double getHeight() {

        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }


    public double getWeight() {
        return weight;
    }

    //Tinh stride lenght.
    public double getStrideLength() {
        // With the default height of 68: 68 × 2.54 = 172.72, then 71.68 for male or 71.33
        // otherwise. The check ignores case, so an empty or unknown gender takes the second
        // factor.
        double cent = getHeight() * 2.54;
        double stepLength;
        // body_height x 2.54 x 0.415 (male) or 0.413 (otherwise)

        if (this.getGender().equalsIgnoreCase("male"))
            stepLength = cent * 0.415;
        else
            stepLength = cent * 0.413;
        return stepLength;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    //Tinh weight.
    public double getWeightInKg() {
        return getWeight() * 0.454;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public DateTime created_at_dateObject;

    @SuppressLint("NewApi")
    public void ConvertRegisterDate() {
        if (created_at == null || created_at.isEmpty()) {
            created_at_dateObject = DateTime.now();
        } else {
            try {
                created_at_dateObject = DateTime.parse(created_at, DateTimeFormat.forPattern("yyyy-MM-dd"));
            } catch (Exception ex) {
                created_at_dateObject = DateTime.now();

            }
        }
    }

    /**
     * Formats only the date part, so the time of day is lost when the value is saved and parsed
     * again.
     */
    public String CreateDateFormatToSave() {
        if (created_at_dateObject == null) {
            created_at_dateObject = DateTime.now();
        }
        return created_at_dateObject.toString("yyyy-MM-dd");
    }

    public double getStepGoal() {
        return stepGoal;
    }

    public void setStepGoal(double stepGoal) {
        this.stepGoal = stepGoal;
    }

    public void setPoint(double point) {
        this.point = point;
    }

    public double stepGoal = 0;

    public float caloriesGoal = 0;

    public float milesGoal = 0;

    private String gender = "";

    private boolean firstTime;

    /**
     * Null becomes "female" and is stored; an empty string is returned unchanged.
     */
    public String getGender() {
        if (gender == null) {
            gender = "female";
        }
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isFirstTime() {
        return firstTime;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }


    /**
     * Order matters: created_at and strLastTimeSyned are rewritten from the DateTime fields before
     * serialization, because only the strings reach the JSON. lastTimeSyned must not be null here,
     * or formatting it throws.
     */
    public void saveUserInformation() {
        SharedPreferences preference = AscendApp.getInstance().getSharedPreferences(GlobalValue.SAVE_USER_INFORMATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preference.edit();


        DateTime created_at_dateObject_temp = created_at_dateObject;
        DateTime lastTimeSyned_temp = lastTimeSyned;

        created_at = CreateDateFormatToSave();

        strLastTimeSyned = lastTimeSyned.toString("yyyy-MM-dd");

        Gson gson = new Gson();


        // A zero step goal is reset to 10000, and the calorie and mile goal fields are recomputed
        // from it with the weight-based and stride-based formulas.
        if (stepGoal == 0) {
            stepGoal = 10000;
            caloriesGoal = ConvertStepToCalories(stepGoal);
            milesGoal = ConvertStepToMiles(stepGoal);
        }

        if (hour == 0) {
            hour = 7;

        }
        // DateTime objects are kept out of the JSON and restored afterwards
        created_at_dateObject = null;
        lastTimeSyned = null;

        String json = gson.toJson(this);

        created_at_dateObject = created_at_dateObject_temp;
        lastTimeSyned = lastTimeSyned_temp;

        prefsEditor.putString("userInformation", json);
        prefsEditor.commit();
    }

    /**
     * Returns a usable object in every case: missing JSON, a null result or any exception while
     * loading yields a fresh UserInfo with constructor defaults. A missing or unparsable
     * strLastTimeSyned throws inside the try, so the whole stored profile is dropped in favour of
     * defaults.
     */
    public static UserInfo getUserInformation() {

        UserInfo mobj;
        SharedPreferences preference = AscendApp.getInstance().getSharedPreferences(GlobalValue.SAVE_USER_INFORMATION, Context.MODE_PRIVATE);
        try {
            Gson gson = new Gson();
            String json = preference.getString("userInformation", "");
            mobj = gson.fromJson(json, UserInfo.class);
            if (mobj != null) {
                mobj.ConvertRegisterDate();
                mobj.lastTimeSyned = DateTime.parse(mobj.strLastTimeSyned, DateTimeFormat.forPattern("yyyy-MM-dd"));
                // Only stepGoal is reset here; milesGoal and caloriesGoal keep their stored
                // values.
                if (mobj.stepGoal == 0) {
                    mobj.stepGoal = 10000;
                }
                if (mobj.email == null)
                    mobj.email = "";
                if (mobj.hour == 0) {
                    mobj.hour = 7;
                }
            }
            if (mobj == null) {
                mobj = new UserInfo();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            mobj = new UserInfo();

        }
        return mobj;
    }

    /**
     * Ignores the milesGoal field and derives the value from stepGoal at 4000 steps per mile, so
     * 10000 steps gives 2.5.
     */
    public float getMilesGoal() {
        return ConvertStepToMilesGoal(stepGoal);
    }

    public void setMilesGoal(float milesGoal) {
        this.milesGoal = milesGoal;
    }

    /**
     * Ignores the caloriesGoal field and derives the value from stepGoal at 25 steps per calorie,
     * so 10000 steps gives 400. The weight-based ConvertStepToCalories gives 454 for the same
     * steps at the default weight.
     */
    public float getCaloriesGoal() {
        return ConvertStepToCaloriesGoal(stepGoal);
    }

    public void setCaloriesGoal(float caloriesGoal) {
        this.caloriesGoal = caloriesGoal;
    }

    /**
     * Calories per step scale with weight in kilograms. At 150 the unit is 68.1 × 0.5 / 750 =
     * 0.0454, so 2000 steps gives about 90.8.
     */
    public float ConvertStepToCalories(double steps) {
        float caloCount = Float.parseFloat("0.5");
        float unitCalo = (float) (this.getWeightInKg() * caloCount / 750.0);
        return (float) (unitCalo * steps);
    }

    public double ConvertCaloriesToStep(float calories) {

        // 25 steps = 1 calo.
        float unitCalo = 25;
        return calories * unitCalo;
    }

    /**
     * Multiplies stride length, step count and a fixed factor. For a male user at the default
     * height, a stride of 71.68 and 10000 steps give about 4.45.
     */
    public float ConvertStepToMiles(double step) {

        return (float) (this.getStrideLength() * step * Float.parseFloat("0.000006213712"));
    }

    public float ConvertStepToMilesGoal(double step) {
        return (float) (step / 4000);
    }

    public float ConvertStepToCaloriesGoal(double step) {
        return (float) (step / 25);
    }

    /**
     * The cast to int drops any fraction, so the result is a whole number of steps; for example,
     * 1.5 miles gives 6000.
     */
    public double ConvertMilesToStep(float miles) {

        // 4000 steps = 1 mile.

        float mileStep = miles * 4000;
        return (int) mileStep;
    }


    public String getDeviceAddress() {
        if (deviceAddress == null) {
            deviceAddress = "";
        }
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceName() {
        if (deviceName == null) {
            deviceName = "";
        }
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isFirstTimeConnect() {
        return firstTimeConnect;
    }

    public void setFirstTimeConnect(boolean firstTimeConnect) {
        this.firstTimeConnect = firstTimeConnect;
    }

    public boolean isLogged() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    public int getLauncherApp() {
        return launcherApp;
    }

    public void setLauncherApp(int launcherApp) {
        this.launcherApp = launcherApp;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public DateTime getLastTimeSyned() {
        return lastTimeSyned;
    }

    public void setLastTimeSyned(DateTime lastTimeSyned) {
        this.lastTimeSyned = lastTimeSyned;
    }

    public String getStrLastTimeSyned() {
        return strLastTimeSyned;
    }

    public void setStrLastTimeSyned(String strLastTimeSyned) {
        this.strLastTimeSyned = strLastTimeSyned;
    }

    /**
     * Zero is treated as unset and replaced by 8, which is stored in the field. A new UserInfo
     * starts at 10, so this applies only to values that are set or loaded as 0.
     */
    public int getSleepGoal() {
        if (sleepGoal == 0) {
            sleepGoal = 8;
        }
        return sleepGoal;
    }

    public void setSleepGoal(int sleepGoal) {
        this.sleepGoal = sleepGoal;
    }

    public boolean getSleepMode() {
        return sleepMode;
    }

    public void setSleepMode(boolean sleepMode) {
        this.sleepMode = sleepMode;
    }
}
