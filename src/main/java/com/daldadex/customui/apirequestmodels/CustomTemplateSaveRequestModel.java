/*
 * Root of the save-request tree sent with Gson. It holds the template id, business and location
 * ids, house type, name, an entry-time string and a list of SectionData written under the JSON key
 * "sections". Each section holds CheckList objects, which in turn hold SimpleData and CustomData
 * entries. The isEmpty methods at each level nest, so this object's isEmpty tells whether the
 * whole tree contains any simple or custom entry.
 */
package com.daldadex.customui.apirequestmodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class CustomTemplateSaveRequestModel {
    @SerializedName("businessId")
    private String businessId;
    @SerializedName("entryTime")
    private String entryTime;
    @SerializedName("houseType")
    private String houseType;
    @SerializedName("locationId")
    private String locationId;
    @SerializedName("name")
    private String name;
    @SerializedName("templateId")
    private String templateId;
    /**
     * The Java name sectionData differs from the JSON key "sections". The field can be renamed
     * freely as long as the annotation keeps "sections".
     */
    @SerializedName("sections")
    private List<SectionData> sectionData = null;

    public String getBusinessId() {
        return this.businessId;
    }

    public String getEntryTime() {
        return this.entryTime;
    }

    public String getHouseType() {
        return this.houseType;
    }

    public String getLocationId() {
        return this.locationId;
    }

    public String getName() {
        return this.name;
    }

    public List<SectionData> getSectionData() {
        return this.sectionData;
    }

    public String getTemplateId() {
        return this.templateId;
    }

    /**
     * A null or empty section list gives true. Otherwise the method returns false at the first
     * section holding any entry. For example, with sections [empty, one CheckList with one
     * SimpleData], the first is skipped by continue and the second returns false.
     */
    public boolean isEmpty() {
        List<SectionData> sections = this.sectionData;
        if (sections != null && !sections.isEmpty()) {
            // Iterates this.sectionData rather than the local sections; both refer to the same
            // list, read just before.
            for (SectionData sectionData : this.sectionData) {
                if (sectionData.isEmpty()) continue;
                return false;
            }
        }
        return true;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setEntryTime(String entryTime) {
        this.entryTime = entryTime;
    }

    public void setHouseType(String houseType) {
        this.houseType = houseType;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSectionData(List<SectionData> sectionData) {
        this.sectionData = sectionData;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }
}
