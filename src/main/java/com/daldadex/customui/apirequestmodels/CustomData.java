/*
 * Gson-mapped numeric entry of a checklist. It carries a field name, a unit, a user comment and a
 * float userResponse, plus min and max bounds with flags telling whether each bound is checked.
 * Nothing here compares the response with the bounds; the class only carries them into the JSON
 * under the names given in @SerializedName.
 */
package com.daldadex.customui.apirequestmodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class CustomData {
    @SerializedName("_id")
    private String id;
    /**
     * max is typed Object while min is a float, so Gson writes whatever is set according to its
     * runtime type. A Float becomes a JSON number, a String becomes a quoted string, and null is
     * left out unless the Gson instance serializes nulls.
     */
    @SerializedName("max")
    private Object max;
    @SerializedName("maxCheck")
    private boolean maxCheck;
    @SerializedName("min")
    private float min;
    @SerializedName("minCheck")
    private boolean minCheck;
    @SerializedName("fieldName")
    private String fieldName;
    @SerializedName("unit")
    private String unit;
    @SerializedName("userComment")
    private String userComment;
    /**
     * userResponse and min are primitive floats, so an entry that was never set holds 0.0 and is
     * written as 0.0, just like a real answer of zero.
     */
    @SerializedName("userResponse")
    private float userResponse;

    public String getFieldName() {
        return this.fieldName;
    }

    public String getId() {
        return this.id;
    }

    public Object getMax() {
        return this.max;
    }

    public float getMin() {
        return this.min;
    }

    public String getUnit() {
        return this.unit;
    }

    public String getUserComment() {
        return this.userComment;
    }

    public float getUserResponse() {
        return this.userResponse;
    }

    public boolean isMaxCheck() {
        return this.maxCheck;
    }

    public boolean isMinCheck() {
        return this.minCheck;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMax(Object max) {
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

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUserComment(String userComment) {
        this.userComment = userComment;
    }

    public void setUserResponse(float userResponse) {
        this.userResponse = userResponse;
    }
}
