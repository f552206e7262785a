package com.daldadex.repository.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.support.DateFormatter;

/**
 * Gson model for a catering event. Each JSON key comes from its SerializedName, not from the field
 * name.
 */
public class CateringEventItem implements Serializable {
    
    @SerializedName("_id")
    private String id;
    @SerializedName("client")
    private String client;
    @SerializedName("venue")
    private String venue;
    @SerializedName("date")
    private String date;
    /**
     * Kept only when the key is absent from the JSON. An explicit null replaces it.
     */
    @SerializedName("state")
    private String state = "In progress";
    @SerializedName("cateringItems")
    private List<CateringItemsItem> cateringItems = new ArrayList<>();

    public List<CateringItemsItem> getCateringItems() {
        return cateringItems;
    }

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return The client
     */
    public String getClient() {
        return client;
    }

    /**
     * @param client The client
     */
    public void setClient(String client) {
        this.client = client;
    }

    /**
     * @return The venue
     */
    public String getVenue() {
        return venue;
    }

    /**
     * @param venue The venue
     */
    public void setVenue(String venue) {
        this.venue = venue;
    }

    /**
     * @return The date
     */
    public String getDate() {
        return date;
    }

    /**
     * @return The date formatted for display
     */
    public String getDisplayDate() {
        // Parses on every call, so the stored date must be in the form parseIso8601 accepts.
        return DateFormatter.formatShortDate(DateFormatter.parseIso8601(getDate()));
    }

    /**
     * @param date The date
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @return The state
     */
    public String getState() {
        return state;
    }

    /**
     * @param state The state
     */
    public void setState(String state) {
        this.state = state;
    }



}
