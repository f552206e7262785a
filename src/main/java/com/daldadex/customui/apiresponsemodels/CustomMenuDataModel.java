/*
 * Gson-mapped menu from the server. It holds the ids of the menu, user, business and location, the
 * "__v" count, deletion and greyed-out flags, timestamps, and its CustomMenuItemModel list under
 * "items". @Expose matters only when Gson is built with excludeFieldsWithoutExposeAnnotation; in
 * that mode isGreyedOut, the only field without @Expose, is skipped when reading and when writing.
 */
package com.daldadex.customui.apiresponsemodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CustomMenuDataModel {

    @Expose
    @SerializedName("_id")
    private String id;
    @Expose
    @SerializedName("userId")
    private String userId;
    @Expose
    @SerializedName("businessId")
    private String businessId;
    @Expose
    @SerializedName("locationId")
    private String locationId;
    /**
     * The key "__v" maps to the int field v, which reads as 0 when the key is absent.
     */
    @Expose
    @SerializedName("__v")
    private int v;
    @Expose
    @SerializedName("isDeleted")
    private boolean isDeleted;
    @Expose
    @SerializedName("updatedAt")
    private String updatedAt;
    @Expose
    @SerializedName("createdAt")
    private String createdAt;
    /**
     * The JSON key "items" maps to customMenuItemModels, which stays null when the key is missing.
     */
    @Expose
    @SerializedName("items")
    private List<CustomMenuItemModel> customMenuItemModels = null;
    @SerializedName("isGreyedOut")
    private boolean isGreyedOut ;

    public String getBusinessId() {
        return businessId;
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }


    public String getCreatedAt() {
        return createdAt;
    }

    public List<CustomMenuItemModel> getCustomMenuItemModels() {
        return customMenuItemModels;
    }

    public String getId() {
        return id;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUserId() {
        return userId;
    }

    public int getV() {
        return v;
    }

    public boolean isGreyedOut() {
        return isGreyedOut;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCustomMenuItemModels(List<CustomMenuItemModel> customMenuItemModels) {
        this.customMenuItemModels = customMenuItemModels;
    }

    public void setGreyedOut(boolean greyedOut) {
        isGreyedOut = greyedOut;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setV(int v) {
        this.v = v;
    }

    @Override
    public String toString() {
        // The item list is printed through the list's own toString. An empty list shows
        // customMenuItemModels=[] and a null one shows customMenuItemModels=null. isGreyedOut is
        // not included in the text.
        return "CustomMenuDataModel{" +
                "id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", businessId='" + businessId + '\'' +
                ", locationId='" + locationId + '\'' +
                ", v=" + v +
                ", isDeleted=" + isDeleted +
                ", updatedAt='" + updatedAt + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", customMenuItemModels=" + customMenuItemModels +
                '}';
    }
}
