/*
 * Wraps a "timings" array as an untyped list, so Gson decodes each element into generic values
 * (numbers become Double, objects become maps) and callers must cast. @Expose matters only when
 * the Gson instance is built to require it.
 */
package com.daldadex.customui.apiresponsemodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationData {

    @SerializedName("timings")
    @Expose
    private List<Object> timings = null;

    public List<Object> getTimings() {
        return timings;
    }

    public void setTimings(List<Object> timings) {
        this.timings = timings;
    }

    @Override
    public String toString() {
        return "NotificationData{" +
                "timings=" + timings +
                '}';
    }
}
