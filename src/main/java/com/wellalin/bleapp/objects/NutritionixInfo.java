/*
 * Setters store raw text, and the getters without a number suffix hand it back unchanged. Every
 * numeric getter goes through number, and the percent getters then divide by a reference amount.
 * Nothing is cached, so changing numberItem moves all later results at once.
 */
package com.wellalin.bleapp.objects;

/**
 * One food item as the food database gives it. The text fields are per serving; the number getters
 * read them ("" counts as 0) and multiply by the number of servings taken.
 */
public class NutritionixInfo {

	// daily reference amounts of a 2000 kcal diet, in g (cholesterol and sodium in mg)
	private static final double DAILY_TOTAL_FAT = 65;
	private static final double DAILY_SATURATED_FAT = 20;
	private static final double DAILY_TRANS_FATTY_ACID = 2;
	private static final double DAILY_CHOLESTEROL = 300;
	private static final double DAILY_SODIUM = 2400;
	private static final double DAILY_TOTAL_CARBOHYDRATE = 300;
	private static final double DAILY_DIETARY_FIBER = 25;

	/**
	 * Fields start empty, so an unset field fails to parse in number and counts as 0.
	 */
	private String item_id = "";
	private String item_name = "";
	private String brand_id = "";
	private String brand_name = "";
	private String item_description = "";
	private String nf_ingredient_statement = "";
	private String nf_water_grams = "";
	private String nf_calories = "";
	private String nf_calories_from_fat = "";
	private String nf_total_fat = "";
	private String nf_saturated_fat = "";
	private String nf_trans_fatty_acid = "";
	private String nf_polyunsaturated_fat = "";
	private String nf_cholesterol = "";
	private String nf_sodium = "";
	private String nf_total_carbohydrate = "";
	private String nf_dietary_fiber = "";
	private String nf_protein = "";
	private String nf_vitamin_a_dv = "";
	private String nf_vitamin_c_dv = "";
	private String nf_calcium_dv = "";
	private String nf_iron_dv = "";
	private String nf_servings_per_container = "";
	private String nf_serving_size_qty = "";
	private String nf_serving_size_unit = "";
	private String nf_serving_weight_grams = "";
	// not among the parsed keys, so it stays empty
	private String nf_sugars = "";
	/**
	 * The number of servings taken; every numeric getter multiplies by it, so 0 makes them all 0
	 * and a negative count gives negative amounts.
	 */
	private int numberItem = 1;

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getItem_description() {
		return item_description;
	}

	public void setItem_description(String item_description) {
		this.item_description = item_description;
	}

	public void setNf_ingredient_statement(String nf_ingredient_statement) {
		this.nf_ingredient_statement = nf_ingredient_statement;
	}

	public void setNf_water_grams(String nf_water_grams) {
		this.nf_water_grams = nf_water_grams;
	}

	public void setNf_calories(String nf_calories) {
		this.nf_calories = nf_calories;
	}

	public void setNf_calories_from_fat(String nf_calories_from_fat) {
		this.nf_calories_from_fat = nf_calories_from_fat;
	}

	public void setNf_total_fat(String nf_total_fat) {
		this.nf_total_fat = nf_total_fat;
	}

	public void setNf_saturated_fat(String nf_saturated_fat) {
		this.nf_saturated_fat = nf_saturated_fat;
	}

	public void setNf_trans_fatty_acid(String nf_trans_fatty_acid) {
		this.nf_trans_fatty_acid = nf_trans_fatty_acid;
	}

	public void setNf_polyunsaturated_fat(String nf_polyunsaturated_fat) {
		this.nf_polyunsaturated_fat = nf_polyunsaturated_fat;
	}

	public void setNf_cholesterol(String nf_cholesterol) {
		this.nf_cholesterol = nf_cholesterol;
	}

	public void setNf_sodium(String nf_sodium) {
		this.nf_sodium = nf_sodium;
	}

	public void setNf_total_carbohydrate(String nf_total_carbohydrate) {
		this.nf_total_carbohydrate = nf_total_carbohydrate;
	}

	public void setNf_dietary_fiber(String nf_dietary_fiber) {
		this.nf_dietary_fiber = nf_dietary_fiber;
	}

	public void setNf_protein(String nf_protein) {
		this.nf_protein = nf_protein;
	}

	public void setNf_vitamin_a_dv(String nf_vitamin_a_dv) {
		this.nf_vitamin_a_dv = nf_vitamin_a_dv;
	}

	public void setNf_vitamin_c_dv(String nf_vitamin_c_dv) {
		this.nf_vitamin_c_dv = nf_vitamin_c_dv;
	}

	public void setNf_calcium_dv(String nf_calcium_dv) {
		this.nf_calcium_dv = nf_calcium_dv;
	}

	public void setNf_iron_dv(String nf_iron_dv) {
		this.nf_iron_dv = nf_iron_dv;
	}

	public void setNf_servings_per_container(String nf_servings_per_container) {
		this.nf_servings_per_container = nf_servings_per_container;
	}

	/**
	 * The text getters return the per-serving text unscaled, unlike the number getters.
	 */
	public String getNf_serving_size_qty() {
		return nf_serving_size_qty;
	}

	public void setNf_serving_size_qty(String nf_serving_size_qty) {
		this.nf_serving_size_qty = nf_serving_size_qty;
	}

	public String getNf_serving_size_unit() {
		return nf_serving_size_unit;
	}

	public void setNf_serving_size_unit(String nf_serving_size_unit) {
		this.nf_serving_size_unit = nf_serving_size_unit;
	}

	public String getNf_serving_weight_grams() {
		return nf_serving_weight_grams;
	}

	public void setNf_serving_weight_grams(String nf_serving_weight_grams) {
		this.nf_serving_weight_grams = nf_serving_weight_grams;
	}

	/**
	 * Changing the count affects the next getter call, because no result is stored.
	 */
	public int getNumberItem() {
		return numberItem;
	}

	public void setNumberItem(int numberItem) {
		this.numberItem = numberItem;
	}

	/**
	 * The amount in a text field times the number of servings: "2.5" with 3 servings gives 7.5.
	 */
	private double number(String value) {
		// Stays 0 when parsing fails: empty or non-numeric text, or a null set through a setter,
		// which trim turns into a caught NullPointerException.
		double amount = 0;
		try {
			// trim lets " 12 " parse as 12.
			amount = Double.parseDouble(value.trim());
		} catch (Exception e) {
		}
		// With numberItem 2, "12" gives 24 and "" gives 0.
		return amount * numberItem;
	}

	/**
	 * The amount in a text field as a whole percentage of a daily reference amount.
	 */
	private int percent(String value, double daily) {
		// Total fat "13" with 2 servings is 26 g, and 26 * 100 / 65 = 40; Math.round turns 40.4
		// into 40 and 40.5 into 41.
		return (int) Math.round(number(value) * 100 / daily);
	}

	/**
	 * The result is boxed but never null: unparsable calories give 0.0.
	 */
	public Double getNf_caloriesDouble() {
		return number(nf_calories);
	}

	/**
	 * The serving size is scaled too, so "0.5" with 4 servings gives 2.0.
	 */
	public double getNf_serving_size_qtyNumber() {
		return number(nf_serving_size_qty);
	}

	/**
	 * Calories from fat scale with servings as well, so "90" with 2 servings gives 180.
	 */
	public double getNf_calories_from_fat_number() {
		return number(nf_calories_from_fat);
	}

	public double getNf_total_fat_number() {
		return number(nf_total_fat);
	}

	public double getNf_saturated_fat_number() {
		return number(nf_saturated_fat);
	}

	public double getNf_trans_fatty_acid_number() {
		return number(nf_trans_fatty_acid);
	}

	public double getNf_cholesterol_number() {
		return number(nf_cholesterol);
	}

	public double getNf_sodium_number() {
		return number(nf_sodium);
	}

	public double getNf_total_carbohydrate_number() {
		return number(nf_total_carbohydrate);
	}

	public double getNf_dietary_fiber_number() {
		return number(nf_dietary_fiber);
	}

	public double getNf_sugars_number() {
		// No setter fills nf_sugars, so this gives 0 at any serving count.
		return number(nf_sugars);
	}

	/**
	 * Protein has no reference amount here, so it has this getter and no percent getter.
	 */
	public double getNf_protein_number() {
		return number(nf_protein);
	}

	// the *_dv fields are already percentages of the daily value
	public int getNf_vitamin_a_dv_number() {
		// Rounded after scaling: "12.5" with 1 serving gives 13, and "15" with 2 servings gives
		// 30.
		return (int) Math.round(number(nf_vitamin_a_dv));
	}

	/**
	 * "2.4" with 1 serving rounds down to 2.
	 */
	public int getNf_vitamin_c_dv_number() {
		return (int) Math.round(number(nf_vitamin_c_dv));
	}

	public int getNf_calcium_dv_number() {
		return (int) Math.round(number(nf_calcium_dv));
	}

	public int getNf_iron_dv_number() {
		return (int) Math.round(number(nf_iron_dv));
	}

	/**
	 * Fat is measured against 65 g, so "6.5" with 1 serving gives 10.
	 */
	public int getNf_total_fat_percent() {
		return percent(nf_total_fat, DAILY_TOTAL_FAT);
	}

	public int getNf_saturated_fat_percent() {
		// "5" with 2 servings gives 10 * 100 / 20 = 50.
		return percent(nf_saturated_fat, DAILY_SATURATED_FAT);
	}

	public int getNf_trans_fatty_acid_percent() {
		// The 2 g reference makes small amounts large: "0.5" gives 25.
		return percent(nf_trans_fatty_acid, DAILY_TRANS_FATTY_ACID);
	}

	public int getNf_cholesterol_percent() {
		// Cholesterol is read in mg against 300, so "30" gives 10.
		return percent(nf_cholesterol, DAILY_CHOLESTEROL);
	}

	public int getNf_sodium_percent() {
		// Sodium is read in mg against 2400, so "480" gives 48000 / 2400 = 20.
		return percent(nf_sodium, DAILY_SODIUM);
	}

	public int getNf_total_carbohydrate_percent() {
		// Carbohydrate "45" with 2 servings gives 90 * 100 / 300 = 30.
		return percent(nf_total_carbohydrate, DAILY_TOTAL_CARBOHYDRATE);
	}

	public int getNf_dietary_fiber_percent() {
		// Fiber "3" with 1 serving gives exactly 12.
		return percent(nf_dietary_fiber, DAILY_DIETARY_FIBER);
	}
}
