/*
 * Holds a dish name, start and end temperatures, start and end times, an id and a status, all as
 * strings. It has no Gson annotations, so any JSON mapping uses the field names as written. It
 * does not implement Serializable.
 */
package com.daldadex.component.viewmodel;

public class CtatViewModel {
	private String dishName;
	private String startTemperature;
	private String endTemperature;
	private String startTime;
	private String endTime;
	/**
	 * Named _id, so a JSON key of that exact name maps to it without an annotation.
	 */
	private String _id;
	private String status;

	public String getDishName() {
		return dishName;
	}

	public String getEndTemperature() {
		return endTemperature;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getStartTemperature() {
		return startTemperature;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getStatus() {
		return status;
	}

	public String get_id() {
		return _id;
	}

	public void setDishName(String dishName) {
		this.dishName = dishName;
	}

	public void setEndTemperature(String endTemperature) {
		this.endTemperature = endTemperature;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setStartTemperature(String startTemperature) {
		this.startTemperature = startTemperature;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void set_id(String _id) {
		this._id = _id;
	}
}
