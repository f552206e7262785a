package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is a nullable String, including the dates, cost and dueValue. Nothing here parses or
 * checks their format.
 */
class ContractAddRequestModel {

    @field:c_2("dueDate")
    var dueDate: String? = null

    @field:c_2("paymentFrequency")
    var paymentFrequency: String? = null

    @field:c_2("_id")
    var _id: String? = null

    @field:c_2("name")
    var name: String? = null

    @field:c_2("supplierEmail")
    var supplierEmail: String? = null

    @field:c_2("typeOfContract")
    var typeOfContract: String? = null

    @field:c_2("supplierAddress")
    var supplierAddress: String? = null

    @field:c_2("dueType")
    var dueType: String? = null

    @field:c_2("startDate")
    var startDate: String? = null

    @field:c_2("contractNumber")
    var contractNumber: String? = null

    @field:c_2("supplierName")
    var supplierName: String? = null

    @field:c_2("alertSettingSelected")
    var alertSettingSelected: String? = null

    @field:c_2("locationId")
    var locationId: String? = null

    @field:c_2("contractDetails")
    var contractDetails: String? = null

    @field:c_2("supplierTelephoneNumber")
    var supplierTelephoneNumber: String? = null

    /**
     * dueValue and dueType are separate strings, and nothing ties one to the other.
     */
    @field:c_2("dueValue")
    var dueValue: String? = null

    @field:c_2("endDate")
    var endDate: String? = null

    @field:c_2("cost")
    var cost: String? = null

}
