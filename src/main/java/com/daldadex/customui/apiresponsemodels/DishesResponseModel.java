/*
 * Holds one dish decoded from JSON: name, id, owning business, a deletion-approval flag and its
 * allergens. The fields are public as well as having getters, so callers may read or assign them
 * directly.
 */
package com.daldadex.customui.apiresponsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DishesResponseModel {

    @SerializedName("name")
    public String name;

    @SerializedName("_id")
    public String id;

    @SerializedName("approvedDeletion")
    public boolean approvedDeletion;

    @SerializedName("businessId")
    public String businessId;

    /**
     * Stays null when the key is absent. It has no setter, and neither does approvedDeletion, so
     * outside decoding they change only by direct field assignment.
     */
    @SerializedName("allergens")
    public ArrayList<AllergenResponseModel> allergens;

    public ArrayList<AllergenResponseModel> getAllergens() {
        return allergens;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isApprovedDeletion() {
        return approvedDeletion;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the raw name, so anything rendering the dish as text shows only its name. When the
     * name was absent it returns null.
     */
    @Override
    public String toString() {
        return name;
    }
}
