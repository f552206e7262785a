/*
 * Holds one saved log entry read through Gson: who created it, its type, its date and time, and a
 * list of InfoResponseModel details. getEntryDate is the only accessor that changes its value,
 * turning the stored date into display form on each call.
 */
package com.daldadex.component.viewmodel;

import com.google.gson.annotations.SerializedName;

import com.daldadex.customui.apiresponsemodels.InfoResponseModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SavedLogsModel {
	@SerializedName("entryTime")
	private String entryTime;
	@SerializedName("type")
	private String type;
	@SerializedName("entryDate")
	private String entryDate;
	@SerializedName("createdByName")
	private String createdByName;
	@SerializedName("entryHrs")
	private int entryHrs;
	@SerializedName("entryMins")
	private int entryMins;
	/**
	 * No annotation, so Gson matches these by their field names; isOpen can also be changed
	 * through setOpen.
	 */
	private List<InfoResponseModel> info;
	private boolean isOpen;

	public String getCreatedByName() {
		return createdByName;
	}

	/**
	 * Parses the stored text as year-month-day and returns it as a two-digit day, a short month
	 * name in the default locale and a two-digit year. If parsing throws, including on null, the
	 * stack trace is printed and the raw stored string, possibly null, is returned.
	 */
	public String getEntryDate() {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(entryDate);
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy");
			String dueDate = sdf.format(date);
			return dueDate;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return entryDate;
	}

	public int getEntryHrs() {
		return entryHrs;
	}

	public int getEntryMins() {
		return entryMins;
	}

	public String getEntryTime() {
		return entryTime;
	}

	public List<InfoResponseModel> getInfo() {
		return info;
	}

	public String getType() {
		return type;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}

	public void setEntryDate(String entryDate) {
		this.entryDate = entryDate;
	}

	public void setEntryHrs(int entryHrs) {
		this.entryHrs = entryHrs;
	}

	public void setEntryMins(int entryMins) {
		this.entryMins = entryMins;
	}

	public void setEntryTime(String entryTime) {
		this.entryTime = entryTime;
	}

	public void setInfo(List<InfoResponseModel> info) {
		this.info = info;
	}

	public void setOpen(boolean open) {
		isOpen = open;
	}

	public void setType(String type) {
		this.type = type;
	}
}
