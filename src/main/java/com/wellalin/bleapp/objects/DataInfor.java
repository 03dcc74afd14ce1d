/*
 * Holds one record of activity and sleep values. The setters are plain, but several getters repair
 * the stored value when it is read. Negative steps, miles and calories are clamped to zero and
 * written back, a missing date becomes the current time, and an empty sleep time becomes a fixed
 * default. Because these getters write to the fields, the first read changes what later reads see.
 * The run counters are separate int fields with no such checks.
 */
package com.wellalin.bleapp.objects;

import org.joda.time.DateTime;

public class DataInfor {

    private double step;
    private double miles;
    private double calories;
    private DateTime dateInfor;
    private double sleepData;
    private String sleepTime;
    private int sleptTimeInMinute;

    /**
     * The clamp is written back to the field, so a negative step count stays zero on every later
     * read, not only on this one.
     */
    public double getStep() {
        if(step < 0){
            step=0;
        }
        return step;
    }

    public void setStep(double step) {
        this.step = step;
    }

    public double getMiles() {

        if(miles < 0){
            miles = 0;
        }
        return miles;
    }

    public void setMiles(double miles) {
        this.miles = miles;
    }

    public double getCalories() {
        if(calories <0){
            calories =0;
        }
        // Runs after the negative clamp and compares against the raw step field, not getStep().
        // When calories exceed steps the value is divided by 100, e.g. 2500 calories with 1200
        // steps reads as 25.
        if(calories>step){
            return calories/100;
        }
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    /**
     * The current time is stored on the first read, so repeated calls return the same instant
     * rather than a fresh one.
     */
    public DateTime getDateInfor() {
        if(dateInfor==null){
            dateInfor = DateTime.now();
        }
        return dateInfor;
    }

    public void setDateInfor(DateTime dateInfor) {
        this.dateInfor = dateInfor;
    }

    public double getSleepData() {
        return sleepData;
    }

    public void setSleepData(double sleepData) {
        this.sleepData = sleepData;
    }

    /**
     * A null or an empty value falls back to the default, which is then kept in the field.
     */
    public String getSleepTime() {
        if(sleepTime == null || sleepTime.length()==0){
            sleepTime = "00:00h";
        }
        return sleepTime;
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    public int getSleptTimeInMinute() {
        return sleptTimeInMinute;
    }

    public void setSleptTimeInMinute(int sleptTimeInMinute) {
        this.sleptTimeInMinute = sleptTimeInMinute;
    }

    private int StepsForRun;
    private int MilesForRun;
    public int getStepsForRun() {
        return StepsForRun;
    }

    public void setStepsForRun(int  stepsForRun) {
        StepsForRun = stepsForRun;
    }

    public int getCaloriesForRun() {
        return CaloriesForRun;
    }

    public void setCaloriesForRun(int  caloriesForRun) {
        CaloriesForRun = caloriesForRun;
    }

    public int getMilesForRun() {
        return MilesForRun;
    }

    public void setMilesForRun(int  milesForRun) {
        MilesForRun = milesForRun;
    }

    private int CaloriesForRun;
}
