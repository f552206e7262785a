/*
 * Holds the editable state of one template, meaning its identifiers, house type, name, view type,
 * a flag and a list of per-section view models, and turns that state into a create/edit request.
 * The two validation methods ask each section in list order and stop at the first one that fails.
 * getRequestModel copies the identifier fields and converts each section into a SectionsItem,
 * keeping the same order. All three methods iterate sectionViewModels directly, so
 * setSectionViewModels must run first, because an enhanced for loop over a null list throws
 * NullPointerException.
 */
package com.daldadex.component.viewmodel;

import com.daldadex.repository.requestmodels.CreateEditTemplateRequestModel;
import com.daldadex.repository.requestmodels.SectionsItem;

import java.util.ArrayList;
import java.util.List;

public class TemplateEditViewModel {

    /**
     * Section view models in display order; the list stays null until setSectionViewModels is
     * called.
     */
    private List<EditSectionViewModel> sectionViewModels;

    private String houseType;

    private String templateId;

    private String name;

    private String locationId;

    private String businessId;

    private String fixedId;

    private String viewType;

    private boolean isFromKCheck;

    /**
     * True only when every section reports that its mandatory comments are present. An empty
     * section list gives true, and the loop returns false at the first failing section without
     * asking the rest.
     */
    public boolean areMandatoryCommentsPresent() {
        for (EditSectionViewModel editSectionViewModels : getSectionViewModels()) {
            if (!editSectionViewModels.areMandatoryCommentsPresent()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same short-circuit rule as areMandatoryCommentsPresent, applied to mandatory
     * fields. With sections A, B and C where B fails, C is never asked and the result is false.
     */
    public boolean areMandatoryFieldsPresent() {
        for (EditSectionViewModel editSectionViewModels : getSectionViewModels()) {
            if (!editSectionViewModels.areMandatoryFieldsPresent()) {
                return false;
            }
        }
        return true;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getFixedId() {
        return fixedId;
    }

    public String getHouseType() {
        return houseType;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    /**
     * Builds a new request on every call, so changes made to it afterwards do not write back into
     * this view model.
     */
    public CreateEditTemplateRequestModel getRequestModel() {
        CreateEditTemplateRequestModel requestModel = new CreateEditTemplateRequestModel();
        requestModel.setName(this.getName());
        requestModel.setBusinessId(this.getBusinessId());
        requestModel.setLocationId(this.getLocationId());
        // The template id goes into the request's set_id field. viewType and the fromKCheck flag
        // are not copied into the request.
        requestModel.set_id(this.getTemplateId());
        requestModel.setHouseType(this.getHouseType());
        requestModel.setFixedId(this.getFixedId());
        // Adds one SectionsItem per section, in the same order as sectionViewModels. An empty
        // section list yields an empty sections list rather than null.
        List<SectionsItem> sectionsItems = new ArrayList<>();
        for (EditSectionViewModel editSectionViewModel : this.getSectionViewModels()) {
            sectionsItems.add(editSectionViewModel.getTemplateSaveRequestModel());
        }
        requestModel.setSections(sectionsItems);
        return requestModel;
    }

    public List<EditSectionViewModel> getSectionViewModels() {
        return sectionViewModels;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getViewType() {
        return viewType;
    }

    public boolean isFromKCheck() {
        return isFromKCheck;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setFixedId(String fixedId) {
        this.fixedId = fixedId;
    }

    public void setFromKCheck(boolean fromKCheck) {
        isFromKCheck = fromKCheck;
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

    public void setSectionViewModels(List<EditSectionViewModel> sectionViewModels) {
        this.sectionViewModels = sectionViewModels;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }
}
