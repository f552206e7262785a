/*
 * Gson-mapped section of a save request, with an id, a name, a summary string and its CheckList
 * objects under "checkLists". Its isEmpty sits between CustomTemplateSaveRequestModel.isEmpty and
 * CheckList.isEmpty in the nested emptiness check.
 */
package com.daldadex.customui.apirequestmodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class SectionData {
    @SerializedName("_id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("sectionSummary")
    private String sectionSummary;
    /**
     * Null by default and when the JSON lacks the key; isEmpty treats that the same as having no
     * checklists.
     */
    @SerializedName("checkLists")
    private List<CheckList> checkLists = null;

    public List<CheckList> getCheckLists() {
        return this.checkLists;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getSectionSummary() {
        return this.sectionSummary;
    }

    /**
     * A null list and an empty list both count as empty; otherwise the section is empty only when
     * every checklist is. A checklist's null list counts as empty.
     */
    public boolean isEmpty() {
        List<CheckList> lists = this.checkLists;
        if (lists != null && !lists.isEmpty()) {
            for (CheckList checkList : this.checkLists) {
                // Example: checklists [A with null simpleData and empty customData, B with one
                // SimpleData]. A continues and B returns false. A null element in the list would
                // throw NullPointerException here.
                if (checkList.isEmpty()) continue;
                return false;
            }
        }
        return true;
    }

    public void setCheckLists(List<CheckList> checkLists) {
        this.checkLists = checkLists;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSectionSummary(String sectionSummary) {
        this.sectionSummary = sectionSummary;
    }
}
