/*
 * Holds one menu entry decoded by Gson from JSON. Each @SerializedName key fixes the wire name
 * apart from the Java field name, so a field can be renamed freely but changing a key string
 * breaks decoding. An entry carries display data (title, icon, type, view), bookkeeping (id,
 * timestamps, deletion flag), a nested list of child entries, two counters, a status string and
 * flags for greying out and for home-screen and drawer placement. No method validates or derives
 * anything; the getters and setters read and write fields directly, so callers can adjust an entry
 * after decoding.
 */
package com.daldadex.customui.apiresponsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CustomMenuItemModel {

    @SerializedName("title")
    private String title;

    @SerializedName("icon")
    private String icon;

    @SerializedName("type")
    private String type;

    @SerializedName("view")
    private String view;

    /**
     * Writes the isGreyedOut field declared further down, which isGreyedOut() reads back; it sits
     * among the field declarations but acts like the other setters.
     */
    public void setGreyedOut(boolean greyedOut) {
        isGreyedOut = greyedOut;
    }

    /**
     * The wire key keeps its leading underscore; only the Java name drops it.
     */
    @SerializedName("_id")
    private String id;

    @SerializedName("isDeleted")
    private boolean isDeleted;

    @SerializedName("updatedAt")
    private String updatedAt;

    @SerializedName("createdAt")
    private String createdAt;

    /**
     * Filled from the "children" array. With no initializer, it stays null when the key is absent,
     * so code iterating it must check for null first.
     */
    @SerializedName("children")
    private List<CustomMenuChildItemResponseModel> customMenuChildItemResponseModels;

    @SerializedName("templateId")
    private String templateId;

    /**
     * timesDone and maxFrequency are taken as sent. Nothing here compares them or caps timesDone
     * at maxFrequency. A missing key leaves either one at 0.
     */
    @SerializedName("timesDone")
    private int timesDone;

    @SerializedName("maxFrequency")
    private int maxFrequency;

    @SerializedName("status")
    private String status;

    @SerializedName("isGreyedOut")
    private boolean isGreyedOut;

    @SerializedName("isPresentInHomeScreen")
    private boolean isPresentInHomeScreen;

    /**
     * A missing key gives 0, which cannot be told apart from an explicit position 0.
     */
    @SerializedName("positionInHomeScreen")
    private int positionInHomeScreen;

    @SerializedName("isPresentInDrawer")
    private boolean isPresentInDrawer;

    public String getCreatedAt() {
        return createdAt;
    }

    public List<CustomMenuChildItemResponseModel> getCustomMenuChildItemResponseModels() {
        return customMenuChildItemResponseModels;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }

    public int getMaxFrequency() {
        return maxFrequency;
    }

    public int getPositionInHomeScreen() {
        return positionInHomeScreen;
    }

    public String getStatus() {
        return status;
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

    public boolean isPresentInDrawer() {
        return isPresentInDrawer;
    }

    public boolean isPresentInHomeScreen() {
        return isPresentInHomeScreen;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCustomMenuChildItemResponseModels(List<CustomMenuChildItemResponseModel> customMenuChildItemResponseModels) {
        this.customMenuChildItemResponseModels = customMenuChildItemResponseModels;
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

    public void setPositionInHomeScreen(int positionInHomeScreen) {
        this.positionInHomeScreen = positionInHomeScreen;
    }

    public void setPresentInDrawer(boolean presentInDrawer) {
        isPresentInDrawer = presentInDrawer;
    }

    public void setPresentInHomeScreen(boolean presentInHomeScreen) {
        isPresentInHomeScreen = presentInHomeScreen;
    }

    public void setStatus(String status) {
        this.status = status;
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

    /**
     * Prints identity, display and timestamp fields plus the children through their own toString.
     * It leaves out templateId's neighbours timesDone, maxFrequency, status and all the placement
     * and greyed-out flags, so logs of this object do not show them.
     */
    @Override
    public String toString() {
        return "CustomMenuItemModel{" +
                "title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", type='" + type + '\'' +
                ", view='" + view + '\'' +
                ", templateId='" + templateId + '\'' +
                ", id='" + id + '\'' +
                ", isDeleted=" + isDeleted +
                ", updatedAt='" + updatedAt + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", customMenuChildItemResponseModels=" + customMenuChildItemResponseModels +
                '}';
    }
}
