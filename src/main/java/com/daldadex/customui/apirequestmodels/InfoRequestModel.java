package com.daldadex.customui.apirequestmodels;

import com.google.gson.annotations.SerializedName;

/**
 * A piece of guidance sent with a simple checklist item: a title and its text.
 */
public class InfoRequestModel {
    @SerializedName("title")
    private String title;
    @SerializedName("desc")
    private String desc;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
