/*
 * Holds a food item's name and id from JSON plus four stage flags: chilled, reheating, hot holding
 * and cooking. name and id use explicit keys, while the flags have no annotation, so Gson matches
 * them by field name, for example "isChilled", and each stays false when its key is absent. The
 * setters let callers set the flags after decoding.
 */
package com.daldadex.customui.apiresponsemodels;

import com.google.gson.annotations.SerializedName;

public class FoodCheckItemResponseModel {

    @SerializedName("name")
    public String name;

    @SerializedName("_id")
    public String id;

    /**
     * The four flags are independent booleans; nothing here stops more than one from being true at
     * once.
     */
    private boolean isChilled;

    private boolean isReheating;

    private boolean isHotHolding;

    private boolean isCooking;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChilled() {
        return isChilled;
    }

    public boolean isCooking() {
        return isCooking;
    }

    public boolean isHotHolding() {
        return isHotHolding;
    }

    public boolean isReheating() {
        return isReheating;
    }

    public void setChilled(boolean chilled) {
        isChilled = chilled;
    }

    public void setCooking(boolean cooking) {
        isCooking = cooking;
    }

    public void setHotHolding(boolean hotHolding) {
        isHotHolding = hotHolding;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReheating(boolean reheating) {
        isReheating = reheating;
    }

    /**
     * Returns only the name, which may be null, so text rendering of the item shows its name
     * alone.
     */
    @Override
    public String toString() {
        return name;
    }
}
