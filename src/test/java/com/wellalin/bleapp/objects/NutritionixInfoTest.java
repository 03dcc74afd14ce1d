/*
 * Checks that NutritionixInfo turns its string fields into numbers and scales them by the item
 * count. For 2 items, calories of 120.5 give 241 and fat of 13 gives 26. That 26 is expected as 40
 * percent, and an empty sodium string reads as 0.
 */
package com.wellalin.bleapp.objects;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NutritionixInfoTest {

	@Test
	public void numbersScaleWithTheQuantity() {
		NutritionixInfo info = new NutritionixInfo();
		info.setNf_calories("120.5");
		info.setNf_total_fat("13");
		info.setNf_sodium("");
		info.setNumberItem(2);

		assertEquals(241.0, info.getNf_caloriesDouble(), 0.001);
		assertEquals(26.0, info.getNf_total_fat_number(), 0.001);
		assertEquals(40, info.getNf_total_fat_percent());
		assertEquals(0.0, info.getNf_sodium_number(), 0.001);
	}
}
