/*
 * Gson-mapped checklist as returned by the server. It mirrors the request CheckList and adds an
 * id, a deletion flag and createdAt/updatedAt strings. Custom entries arrive as
 * CustomDataResponseModel objects, and simple entries arrive as SimpleDataResponseModel objects
 * under the key "simpleData".
 */
package com.daldadex.customui.apiresponsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckListsResponseModel {

    @SerializedName("_id")
    private String id;
    @SerializedName("customData")
    private List<CustomDataResponseModel> customData ;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;
    /**
     * The JSON key "simpleData" is bound to a field with a different Java name; renaming the field
     * keeps working only while the annotation stays.
     */
    @SerializedName("simpleData")
    private List<SimpleDataResponseModel> simpleDataResponseModels = null;
    /**
     * A primitive boolean, so a response without "isDeleted" reads as false.
     */
    @SerializedName("isDeleted")
    private boolean isDeleted ;
    /**
     * Timestamps are kept as raw strings; this class does no date parsing.
     */
    @SerializedName("createdAt")
    private String createdAt ;
    @SerializedName("updatedAt")
    private String updatedAt ;




    public String getCreatedAt() {
        return createdAt;
    }

    public List<CustomDataResponseModel> getCustomData() {
        return customData;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SimpleDataResponseModel> getSimpleDataResponseModels() {
        return simpleDataResponseModels;
    }

    public String getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCustomData(List<CustomDataResponseModel> customData) {
        this.customData = customData;
    }

    /**
     * setDeleted and setIsDeleted both write the same isDeleted flag, so either one can be used.
     */
    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSimpleDataResponseModels(List<SimpleDataResponseModel> simpleDataResponseModels) {
        this.simpleDataResponseModels = simpleDataResponseModels;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
