package com.daldadex.component.viewmodel;

import json.JsonKey;

import java.util.ArrayList;

public class StackDataModel {
	@JsonKey("label")
	private String label;
	@JsonKey("colorCode")
	private String colorCode;
	@JsonKey("data")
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
