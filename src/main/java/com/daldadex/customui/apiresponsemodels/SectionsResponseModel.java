/*
 * Holds one section decoded from JSON: name, id, timestamps, a deletion flag, a flag that disables
 * mark-all-as-done, and the section's checklists. TemplateResponseModel keeps a list of these, and
 * each section keeps a list of CheckListsResponseModel, giving template, then section, then
 * checklist nesting. Accessors read and write fields directly with no checks, and the setters
 * allow edits after decoding.
 */
package com.daldadex.customui.apiresponsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SectionsResponseModel {

    @SerializedName("name")
    private String name;

    @SerializedName("_id")
    private String id;

    @SerializedName("isDeleted")
    private boolean isDeleted;

    @SerializedName("updatedAt")
    private String updatedAt;

    @SerializedName("createdAt")
    private String createdAt;

    /**
     * Defaults to false when the key is absent, so the flag reads as not disabled unless the
     * server sends true.
     */
    @SerializedName("isMarkAllAsDoneDisabled")
    private boolean isMarkAllAsDoneDisabled;

    /**
     * The explicit null equals the default. The list stays null when "checkLists" is missing, so
     * check for null before iterating.
     */
    @SerializedName("checkLists")
    private List<CheckListsResponseModel> checkListsResponseModels = null;

    public List<CheckListsResponseModel> getCheckListsResponseModels() {
        return checkListsResponseModels;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isMarkAllAsDoneDisabled() {
        return isMarkAllAsDoneDisabled;
    }

    public void setCheckListsResponseModels(List<CheckListsResponseModel> checkListsResponseModels) {
        this.checkListsResponseModels = checkListsResponseModels;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public void setMarkAllAsDoneDisabled(boolean markAllAsDoneDisabled) {
        isMarkAllAsDoneDisabled = markAllAsDoneDisabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Leaves out isMarkAllAsDoneDisabled. The checklists print through their own toString.
     */
    @Override
    public String toString() {
        return "SectionsResponseModel{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", isDeleted=" + isDeleted +
                ", updatedAt='" + updatedAt + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", checkListsResponseModels=" + checkListsResponseModels +
                '}';
    }
}
