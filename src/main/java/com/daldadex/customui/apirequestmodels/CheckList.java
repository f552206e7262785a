/*
 * Gson-mapped checklist for a save request, carrying a name, a type and two entry lists, one
 * simple and one custom. @Keep stops code shrinking from removing or renaming the class, so the
 * @SerializedName bindings survive. isEmpty tells SectionData whether this checklist holds any
 * entry at all.
 */
package com.daldadex.customui.apirequestmodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class CheckList {
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;
    /**
     * Both lists start null and stay null when the JSON omits them, so callers of the getters must
     * handle null as well as empty.
     */
    @SerializedName("customData")
    private List<CustomData> customData = null;
    @SerializedName("simpleData")
    private List<SimpleData> simpleData = null;

    public List<CustomData> getCustomData() {
        return this.customData;
    }

    public String getName() {
        return this.name;
    }

    public List<SimpleData> getSimpleData() {
        return this.simpleData;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Empty only when both lists have no entries; a null list counts as having no entries.
     */
    public boolean isEmpty() {
        // With simpleData null and customData holding one entry, the first test passes but the
        // second fails, so the result is false.
        if ((this.simpleData == null || this.simpleData.isEmpty())
                && (this.customData == null || this.customData.isEmpty())) {
            return true;
        }
        return false;
    }

    public void setCustomData(List<CustomData> customData) {
        this.customData = customData;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSimpleData(List<SimpleData> simpleData) {
        this.simpleData = simpleData;
    }

    public void setType(String type) {
        this.type = type;
    }
}
