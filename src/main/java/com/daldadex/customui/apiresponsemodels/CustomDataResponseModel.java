package com.daldadex.customui.apiresponsemodels;

import b8.c_2;

/**
 * Custom field definition in a response. Limits arrive as floats while userResponse is a String,
 * unlike the request-side CustomData.
 */
public class CustomDataResponseModel {



    @c_2("customError")
    private String customError;
    @c_2("fieldName")
    private String fieldName;
    @c_2("hintMessage")
    private String hintMessage;
    @c_2("_id")
    private String id;
    /**
     * Primitive, so a max or min that was never set reads as 0. Whether a limit applies is held
     * separately in maxCheck and minCheck, which default to false.
     */
    @c_2("max")
    private float max;
    @c_2("maxCheck")
    private boolean maxCheck;
    @c_2("min")
    private float min;
    @c_2("minCheck")
    private boolean minCheck;
    /**
     * Both shortUnit and unit are kept; neither is derived from the other here.
     */
    @c_2("shortUnit")
    private String shortUnit ;
    @c_2("unit")
    private String unit ;
    @c_2("userResponse")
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
