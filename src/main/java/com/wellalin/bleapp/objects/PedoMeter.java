package com.wellalin.bleapp.objects;

/**
 * One day of band data: the day's totals and its 96 quarter-hour slots.
 */
public class PedoMeter {

	public int day;
	public int month;
	public int year;

	public int steps;
	public int fuel;
	// as the band sends it, in hundredths
	public int calories;
	// as the band sends it, in tens of metres
	public int distance;
	// minutes with steps
	public int activityTime;
	public int dailyGoal;
	// minutes slept
	public int sleepTime;

	// per quarter hour: steps, minutes slept, and sleep quality (0 none, 1 active, 2 wake, 3 sleep)
	public int[] stepsDaily = new int[96];
	public int[] slept = new int[96];
	public int[] sleptQuality = new int[96];

	// hourly bars, filled by the chart screens
	public int[] dataResult;

	public int getDay() {
		return day;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	/**
	 * Calories on the scale the live band data uses: the stored value divided by 100.
	 */
	public float getCalories() {
		return calories / 100f;
	}

	/**
	 * Miles as the live band data gives them: 1000 stored gives 6.21.
	 */
	public float getMiles() {
		return distance * 0.621f / 100;
	}

	public int[] getStepsDaily() {
		return stepsDaily;
	}

	public int[] getSlept() {
		return slept;
	}

	public int[] getSleptQuality() {
		return sleptQuality;
	}

	public int getSleepTime() {
		return sleepTime;
	}

	/**
	 * Adds another day's totals to this one; a missing day adds nothing.
	 */
	public void Plus(PedoMeter other) {
		if (other == null) {
			return;
		}
		steps += other.steps;
		fuel += other.fuel;
		calories += other.calories;
		distance += other.distance;
		activityTime += other.activityTime;
		sleepTime += other.sleepTime;
	}
}
