/*
 * Holds one contract record read from JSON through Gson, with each @SerializedName key matching
 * its field name. Every value, cost and dates included, is kept as the raw string from the
 * payload. Nothing here parses, checks or formats these strings, so callers must convert them and
 * handle null for keys that were absent. It implements Serializable, so a whole record can be put
 * in an Intent or Bundle and read back with the same field values.
 */
package com.daldadex.component.viewmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContractsViewModel implements Serializable{

	/**
	 * Identifier from the payload's _id key; the accessors keep the underscore name.
	 */
	@SerializedName("_id")
	private String _id;
	@SerializedName("name")
	private String name;
	/**
	 * A string, not a number, so the amount stays exactly as sent, including any symbols or
	 * formatting.
	 */
	@SerializedName("cost")
	private String cost;
	@SerializedName("supplierName")
	private String supplierName;
	@SerializedName("supplierAddress")
	private String supplierAddress;
	@SerializedName("supplierTelephoneNumber")
	private String supplierTelephoneNumber;
	@SerializedName("supplierEmail")
	private String supplierEmail;
	/**
	 * dueType, dueValue and dueDate are stored separately and are never combined or checked
	 * against one another here.
	 */
	@SerializedName("dueType")
	private String dueType;
	@SerializedName("dueValue")
	private String dueValue;
	@SerializedName("dueDate")
	private String dueDate;
	@SerializedName("paymentFrequency")
	private String paymentFrequency;
	/**
	 * Read and written as a plain string; no set of allowed values is enforced.
	 */
	@SerializedName("alertSettingSelected")
	private String alertSettingSelected;
	@SerializedName("locationId")
	private String locationId;
	@SerializedName("contractNumber")
	private String contractNumber;
	@SerializedName("typeOfContract")
	private String typeOfContract;
	@SerializedName("contractDetails")
	private String contractDetails;
	/**
	 * Start and end dates are not compared, so an end before a start is kept as given.
	 */
	@SerializedName("startDate")
	private String startDate;
	@SerializedName("endDate")
	private String endDate;

	/**
	 * Getters return the stored strings directly, with null for any key missing from the JSON.
	 */
	public String getAlertSettingSelected() {
		return alertSettingSelected;
	}

	public String getContractDetails() {
		return contractDetails;
	}

	public String getContractNumber() {
		return contractNumber;
	}

	public String getCost() {
		return cost;
	}

	public String getDueDate() {
		return dueDate;
	}

	public String getDueType() {
		return dueType;
	}

	public String getDueValue() {
		return dueValue;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getLocationId() {
		return locationId;
	}

	public String getName() {
		return name;
	}

	public String getPaymentFrequency() {
		return paymentFrequency;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getSupplierAddress() {
		return supplierAddress;
	}

	public String getSupplierEmail() {
		return supplierEmail;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public String getSupplierTelephoneNumber() {
		return supplierTelephoneNumber;
	}

	public String getTypeOfContract() {
		return typeOfContract;
	}

	public String get_id() {
		return _id;
	}

	/**
	 * Setters overwrite the field without validation, accepting null or empty strings.
	 */
	public void setAlertSettingSelected(String alertSettingSelected) {
		this.alertSettingSelected = alertSettingSelected;
	}

	public void setContractDetails(String contractDetails) {
		this.contractDetails = contractDetails;
	}

	public void setContractNumber(String contractNumber) {
		this.contractNumber = contractNumber;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public void setDueType(String dueType) {
		this.dueType = dueType;
	}

	public void setDueValue(String dueValue) {
		this.dueValue = dueValue;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPaymentFrequency(String paymentFrequency) {
		this.paymentFrequency = paymentFrequency;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setSupplierAddress(String supplierAddress) {
		this.supplierAddress = supplierAddress;
	}

	public void setSupplierEmail(String supplierEmail) {
		this.supplierEmail = supplierEmail;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public void setSupplierTelephoneNumber(String supplierTelephoneNumber) {
		this.supplierTelephoneNumber = supplierTelephoneNumber;
	}

	public void setTypeOfContract(String typeOfContract) {
		this.typeOfContract = typeOfContract;
	}

	public void set_id(String _id) {
		this._id = _id;
	}
}
