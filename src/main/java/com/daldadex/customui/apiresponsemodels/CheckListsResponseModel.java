package com.daldadex.customui.apiresponsemodels;

import b8.c_2;

import java.util.List;

/**
 * Checklist as received in a response, with its custom and simple entries and their timestamps.
 */
public class CheckListsResponseModel {

    @c_2("_id")
    private String id;
    /**
     * No initializer, which leaves it null just like the explicit null on the simple data list.
     */
    @c_2("customData")
    private List<CustomDataResponseModel> customData ;
    @c_2("name")
    private String name;
    @c_2("type")
    private String type;
    /**
     * Annotated "simpleData" while the Java name is simpleDataResponseModels.
     */
    @c_2("simpleData")
    private List<SimpleDataResponseModel> simpleDataResponseModels = null;
    @c_2("isDeleted")
    private boolean isDeleted ;
    @c_2("createdAt")
    private String createdAt ;
    @c_2("updatedAt")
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
     * setDeleted and setIsDeleted both write the same flag; either can be used, and it is read
     * back through isDeleted().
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
