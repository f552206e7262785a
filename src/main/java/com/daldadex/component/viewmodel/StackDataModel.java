/*
 * Holds one labelled series of float values with a colour code, mapped from the JSON keys label,
 * colorCode and data through Gson. The colour stays a string, and getData returns the stored list
 * itself.
 */
package com.daldadex.component.viewmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StackDataModel {
	@SerializedName("label")
	private String label;
	@SerializedName("colorCode")
	private String colorCode;
	@SerializedName("data")
	private ArrayList<Float> data;

	public String getColorCode() {
		return colorCode;
	}

	public ArrayList<Float> getData() {
		return data;
	}

	public String getLabel() {
		return label;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	public void setData(ArrayList<Float> data) {
		this.data = data;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
