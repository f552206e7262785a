/*
 * Gson-mapped menu item from the server. It carries a title, icon, type, view, linked template id,
 * the counts timesDone and maxFrequency, deletion and greyed-out flags, and timestamps. Nothing
 * here compares timesDone with maxFrequency or derives isGreyedOut from them; the class only
 * carries what the JSON holds. toString builds a one-line text of most of the fields.
 */
package com.daldadex.customui.apiresponsemodels;

import com.google.gson.annotations.SerializedName;

public class CustomMenuChildItemResponseModel {

    @SerializedName("title")
    private String title ;
    @SerializedName("icon")
    private String icon ;
    @SerializedName("type")
    private String type ;
    /**
     * timesDone and maxFrequency are primitive ints, so they read as 0 when the JSON lacks their
     * keys.
     */
    @SerializedName("timesDone")
    private int timesDone ;
    @SerializedName("maxFrequency")
    private int maxFrequency ;
    @SerializedName("view")
    private String view ;
    @SerializedName("templateId")
    private String templateId ;
    @SerializedName("_id")
    private String id ;
    @SerializedName("isDeleted")
    private boolean isDeleted ;
    @SerializedName("updatedAt")
    private String updatedAt ;
    @SerializedName("createdAt")
    private String createdAt ;
    /**
     * Read by isGreyedOut() and written by setGreyedOut; it defaults to false when the key is
     * absent.
     */
    @SerializedName("isGreyedOut")
    private boolean isGreyedOut ;


    public String getCreatedAt() {
        return createdAt;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    /**
     * The getter is named getIsDeleted; Gson reads fields directly, so accessor names do not
     * affect the JSON.
     */
    public boolean getIsDeleted() {
        return isDeleted;
    }

    public int getMaxFrequency() {
        return maxFrequency;
    }

    public String getTemplateId() {
        return templateId;
    }

    public int getTimesDone() {
        return timesDone;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getView() {
        return view;
    }

    public boolean isGreyedOut() {
        return isGreyedOut;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setGreyedOut(boolean greyedOut) {
        isGreyedOut = greyedOut;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public void setMaxFrequency(int maxFrequency) {
        this.maxFrequency = maxFrequency;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setTimesDone(int timesDone) {
        this.timesDone = timesDone;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setView(String view) {
        this.view = view;
    }

    @Override
    public String toString() {
        // Lists title through createdAt; timesDone, maxFrequency and isGreyedOut are not part of
        // the text. A null icon appears as icon='null' because string concatenation turns null
        // into "null".
        return "CustomMenuChildItemResponseModel{" +
                "title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", type='" + type + '\'' +
                ", view='" + view + '\'' +
                ", templateId='" + templateId + '\'' +
                ", id='" + id + '\'' +
                ", isDeleted=" + isDeleted +
                ", updatedAt='" + updatedAt + '\'' +
                ", createdAt='" + createdAt + '\'' +
                '}';
    }
}
