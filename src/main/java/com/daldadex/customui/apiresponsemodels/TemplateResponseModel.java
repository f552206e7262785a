/*
 * Holds one template decoded from JSON. It carries identifiers (id, fixedId, locationId,
 * businessId), naming and layout hints (name, houseType, viewType), a version counter, status
 * flags, timestamps and its list of sections, each of which holds checklists. Most fields map to
 * explicit keys; isFromKCheck has none and also has a setter, so callers can mark a decoded
 * template themselves. Accessors read and write fields directly without checks.
 */
package com.daldadex.customui.apiresponsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TemplateResponseModel {

    @SerializedName("houseType")
    private String houseType;

    @SerializedName("fixedId")
    private String fixedId;

    @SerializedName("_id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("viewType")
    private String viewType;

    @SerializedName("locationId")
    private String locationId;

    @SerializedName("businessId")
    private String businessId;

    /**
     * Filled from the "__v" key. It is 0 when absent and is only stored and returned here.
     */
    @SerializedName("__v")
    private int v;

    @SerializedName("isDeleted")
    private boolean isDeleted;

    /**
     * null when "sections" is absent, so check it before walking down to sections and checklists.
     */
    @SerializedName("sections")
    private List<SectionsResponseModel> sectionsResponseModel;

    @SerializedName("updatedAt")
    private String updatedAt;

    @SerializedName("createdAt")
    private String createdAt;

    @SerializedName("isMandatory")
    private boolean isMandatory;

    /**
     * Public, boxed and without accessors, so a missing key leaves it null rather than false.
     * Callers must handle null before unboxing it in a condition, or a NullPointerException
     * follows.
     */
    @SerializedName("canResetDefault")
    public Boolean canResetDefault;

    /**
     * The JSON key "isOptionalEnabled" fills the field isOptional. isOptional() and setOptional()
     * follow the field name, not the key.
     */
    @SerializedName("isOptionalEnabled")
    private boolean isOptional;

    /**
     * With no annotation, Gson would read it from a key named "isFromKCheck" if one is sent;
     * otherwise it stays false until setFromKCheck is called.
     */
    private boolean isFromKCheck;

    public String getBusinessId() {
        return businessId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getFixedId() {
        return fixedId;
    }

    public String getHouseType() {
        return houseType;
    }

    public String getId() {
        return id;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    public List<SectionsResponseModel> getSectionsResponseModel() {
        return sectionsResponseModel;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getV() {
        return v;
    }

    public String getViewType() {
        return viewType;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isFromKCheck() {
        return isFromKCheck;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public boolean isOptional() {
        return isOptional;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setFixedId(String fixedId) {
        this.fixedId = fixedId;
    }

    public void setFromKCheck(boolean fromKCheck) {
        isFromKCheck = fromKCheck;
    }

    public void setHouseType(String houseType) {
        this.houseType = houseType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public void setIsMandatory(boolean mandatory) {
        isMandatory = mandatory;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptional(boolean optional) {
        isOptional = optional;
    }

    public void setSectionsResponseModel(List<SectionsResponseModel> sectionsResponseModel) {
        this.sectionsResponseModel = sectionsResponseModel;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setV(int v) {
        this.v = v;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    /**
     * Leaves out houseType, fixedId, canResetDefault, isOptional and isFromKCheck. Sections print
     * through their own toString.
     */
    @Override
    public String toString() {
        return "TemplateResponseModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", viewType='" + viewType + '\'' +
                ", locationId='" + locationId + '\'' +
                ", businessId='" + businessId + '\'' +
                ", v=" + v +
                ", isDeleted=" + isDeleted +
                ", sectionsResponseModel=" + sectionsResponseModel +
                ", updatedAt='" + updatedAt + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", isMandatory=" + isMandatory +
                '}';
    }
}
