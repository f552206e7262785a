/*
 * Holds a named item with id and description, three optional cleaning details kept as plain
 * strings (protection methods, instruments, detergents), and a list of info entries. Three fields
 * carry explicit keys with @Expose. The other four have neither, so Gson reads them under keys
 * spelled exactly like their field names. If the Gson instance is built to require @Expose, those
 * four are skipped and stay null.
 */
package com.daldadex.customui.apiresponsemodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SimpleDataResponseModel {

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("_id")
    @Expose
    private String id;

    /**
     * Read from the JSON key "protectionMethods", as are cleaningInstruments and
     * detergentsRequired under their own names; each is null when absent.
     */
    private String protectionMethods;

    private String cleaningInstruments;

    private String detergentsRequired;

    /**
     * null when the "info" key is absent, so check before iterating.
     */
    private List<InfoResponseModel> info;

    public String getCleaningInstruments() {
        return cleaningInstruments;
    }

    public String getDescription() {
        return description;
    }

    public String getDetergentsRequired() {
        return detergentsRequired;
    }

    public String getId() {
        return id;
    }

    public List<InfoResponseModel> getInfo() {
        return info;
    }

    public String getName() {
        return name;
    }

    public String getProtectionMethods() {
        return protectionMethods;
    }

    public void setCleaningInstruments(String cleaningInstruments) {
        this.cleaningInstruments = cleaningInstruments;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetergentsRequired(String detergentsRequired) {
        this.detergentsRequired = detergentsRequired;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInfo(List<InfoResponseModel> info) {
        this.info = info;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProtectionMethods(String protectionMethods) {
        this.protectionMethods = protectionMethods;
    }

    /**
     * Prints only description, name and id; the cleaning fields and info entries do not appear.
     */
    @Override
    public String toString() {
        return "SimpleDataResponseModel{" +
                "description='" + description + '\'' +
                ", name='" + name + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
