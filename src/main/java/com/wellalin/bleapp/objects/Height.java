package com.wellalin.bleapp.objects;

/**
 * One row of the height picker: its position and the height in inches.
 */
public class Height {

	private int id;
	private int value;

	public void setId(int id) {
		this.id = id;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
