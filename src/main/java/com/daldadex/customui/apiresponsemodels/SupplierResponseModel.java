/*
 * Holds a supplier's name, address, owning business, id and a traceability-mandatory flag. There
 * are no annotations, so Gson matches every JSON key to the exact field name. That is why the id
 * field is spelled _id, and why renaming any field changes the key it expects.
 */
package com.daldadex.customui.apiresponsemodels;

public class SupplierResponseModel {

    private String name;

    private String address;

    private String businessId;

    private String _id;

    /**
     * Read from the key "isTraceabilityMandatory"; false when the key is absent.
     */
    private boolean isTraceabilityMandatory;

    public String getAddress() {
        return address;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getName() {
        return name;
    }

    public String get_id() {
        return _id;
    }

    public boolean isTraceabilityMandatory() {
        return isTraceabilityMandatory;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTraceabilityMandatory(boolean traceabilityMandatory) {
        isTraceabilityMandatory = traceabilityMandatory;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * Returns the name alone, possibly null, so text rendering of a supplier shows just its name.
     */
    @Override
    public String toString() {
        return name;
    }
}
