/*
 * Mutable contract record in which every field is a nullable String, written by Gson under keys
 * that match the property names. Dates, cost and due value are strings as well, so nothing here
 * checks their format or numbers. Callers fill the fields one by one, and any field they don't set
 * stays null.
 */
package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName

class ContractAddRequestModel {

    @field:SerializedName("dueDate")
    var dueDate: String? = null

    @field:SerializedName("paymentFrequency")
    var paymentFrequency: String? = null

    /**
     * The underscore key _id is sent exactly as spelled, so renaming the property must keep the
     * annotation.
     */
    @field:SerializedName("_id")
    var _id: String? = null

    @field:SerializedName("name")
    var name: String? = null

    @field:SerializedName("supplierEmail")
    var supplierEmail: String? = null

    @field:SerializedName("typeOfContract")
    var typeOfContract: String? = null

    @field:SerializedName("supplierAddress")
    var supplierAddress: String? = null

    @field:SerializedName("dueType")
    var dueType: String? = null

    @field:SerializedName("startDate")
    var startDate: String? = null

    @field:SerializedName("contractNumber")
    var contractNumber: String? = null

    @field:SerializedName("supplierName")
    var supplierName: String? = null

    @field:SerializedName("alertSettingSelected")
    var alertSettingSelected: String? = null

    @field:SerializedName("locationId")
    var locationId: String? = null

    @field:SerializedName("contractDetails")
    var contractDetails: String? = null

    @field:SerializedName("supplierTelephoneNumber")
    var supplierTelephoneNumber: String? = null

    @field:SerializedName("dueValue")
    var dueValue: String? = null

    @field:SerializedName("endDate")
    var endDate: String? = null

    /**
     * Cost is text, so a value such as "12.50" is sent exactly as it was set.
     */
    @field:SerializedName("cost")
    var cost: String? = null

}
