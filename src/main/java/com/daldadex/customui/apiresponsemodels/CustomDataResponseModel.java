/*
 * Gson-mapped numeric entry from the server. It carries a field name, unit and short unit, a hint
 * message, a custom error text, min and max bounds with flags telling whether each is checked, and
 * the user's response. Nothing in this class compares the response with the bounds; it only
 * carries them.
 */
package com.daldadex.customui.apiresponsemodels;

import com.google.gson.annotations.SerializedName;

public class CustomDataResponseModel {



    @SerializedName("customError")
    private String customError;
    @SerializedName("fieldName")
    private String fieldName;
    @SerializedName("hintMessage")
    private String hintMessage;
    @SerializedName("_id")
    private String id;
    /**
     * max is a float here while the request-side CustomData holds it as an Object. A float passed
     * to CustomData.setMax is boxed to a Float, which Gson then writes as a number.
     */
    @SerializedName("max")
    private float max;
    /**
     * The primitive flags and bounds default to false and 0.0 when the JSON omits them, so an
     * absent bound reads as min 0.0 with minCheck false.
     */
    @SerializedName("maxCheck")
    private boolean maxCheck;
    @SerializedName("min")
    private float min;
    @SerializedName("minCheck")
    private boolean minCheck;
    @SerializedName("shortUnit")
    private String shortUnit ;
    @SerializedName("unit")
    private String unit ;
    /**
     * userResponse is a String here but a float in the request CustomData. Float.parseFloat turns
     * "12.5" into 12.5f but throws NumberFormatException on text such as "" or "abc".
     */
    @SerializedName("userResponse")
    private String userResponse;

    public String getCustomError() {
        return customError;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getHintMessage() {
        return hintMessage;
    }

    public String getId() {
        return id;
    }

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }



    public boolean isMaxCheck() {
        return maxCheck;
    }

    public boolean isMinCheck() {
        return minCheck;
    }

    public String getUnit() {
        return unit;
    }

    public String getUserResponse() {
        return userResponse;
    }

    public String getShortUnit() {
        return shortUnit;
    }

    public void setCustomError(String customError) {
        this.customError = customError;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setHintMessage(String hintMessage) {
        this.hintMessage = hintMessage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setMaxCheck(boolean maxCheck) {
        this.maxCheck = maxCheck;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public void setMinCheck(boolean minCheck) {
        this.minCheck = minCheck;
    }

    public void setShortUnit(String shortUnit) {
        this.shortUnit = shortUnit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUserResponse(String userResponse) {
        this.userResponse = userResponse;
    }
}
