/*
 * Holds one day's opening flag and times, with hours and minutes kept as separate ints. These are
 * never combined or range-checked here, and unset values stay 0.
 */
package com.daldadex.component.viewmodel;

public class LocationTimingViewModel {
	private String day;
	private boolean isOpening;
	/**
	 * Opening and closing times are not compared, so a closing time earlier than the opening time
	 * is stored as given.
	 */
	private int openingHrs;
	private int closingHrs;
	private int openingMins;
	private int closingMins;

	public int getClosingHrs() {
		return closingHrs;
	}

	public int getClosingMins() {
		return closingMins;
	}

	public String getDay() {
		return day;
	}

	public int getOpeningHrs() {
		return openingHrs;
	}

	public int getOpeningMins() {
		return openingMins;
	}

	public boolean isOpening() {
		return isOpening;
	}

	public void setClosingHrs(int closingHrs) {
		this.closingHrs = closingHrs;
	}

	public void setClosingMins(int closingMins) {
		this.closingMins = closingMins;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setOpening(boolean opening) {
		isOpening = opening;
	}

	public void setOpeningHrs(int openingHrs) {
		this.openingHrs = openingHrs;
	}

	public void setOpeningMins(int openingMins) {
		this.openingMins = openingMins;
	}

	/**
	 * Lists every field, for logging and debugging.
	 */
	@Override
	public String toString() {
		return "LocationTimingViewModel{" +
				"day='" + day + '\'' +
				", isOpening=" + isOpening +
				", openingHrs=" + openingHrs +
				", closingHrs=" + closingHrs +
				", openingMins=" + openingMins +
				", closingMins=" + closingMins +
				'}';
	}
}
