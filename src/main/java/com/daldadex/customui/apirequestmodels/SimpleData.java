/*
 * Gson-mapped simple entry of a checklist, holding an id, a name, a description, a list of
 * InfoRequestModel and the user's response as a string. Unlike the sibling request models it
 * implements Serializable, so it can also pass through Java serialization. Because it declares no
 * serialVersionUID, the JVM computes one from the class shape.
 */
package com.daldadex.customui.apirequestmodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class SimpleData
implements Serializable {
    @SerializedName("_id")
    private String id;
    @SerializedName("name")
    private String name;
    /**
     * For Java serialization to succeed, InfoRequestModel and the list implementation must be
     * serializable too; otherwise writeObject throws NotSerializableException.
     */
    @SerializedName("info")
    private List<InfoRequestModel> info;
    @SerializedName("description")
    private String description;
    /**
     * Here the response is a String, whereas CustomData stores its userResponse as a float.
     */
    @SerializedName("userResponse")
    private String userResponse;

    public String getDescription() {
        return this.description;
    }

    public String getId() {
        return this.id;
    }

    public List<InfoRequestModel> getInfo() {
        return this.info;
    }

    public String getName() {
        return this.name;
    }

    public String getUserResponse() {
        return this.userResponse;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInfo(List<InfoRequestModel> info) {
        this.info = info;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserResponse(String userResponse) {
        this.userResponse = userResponse;
    }
}
