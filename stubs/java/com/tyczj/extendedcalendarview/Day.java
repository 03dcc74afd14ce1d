// Stand-in for the ExtendedCalendarView library (not served): one day of the month grid.
package com.tyczj.extendedcalendarview;

public class Day {
    private final int year;
    private final int month;
    private final int day;

    /** month is 0-based, as in java.util.Calendar. */
    public Day(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
