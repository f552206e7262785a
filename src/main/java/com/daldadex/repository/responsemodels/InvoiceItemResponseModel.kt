package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName as c_2

class InvoiceItemResponseModel {
    /**
     * The property names differ from their keys: "temperature" and "supplier" fill the model
     * fields.
     */
    @c_2("temperature")
    var temperatureInvoiceModel: TemperatureInvoiceModel? = null

    @c_2("invoiceNumber")
    var invoiceNumber: String? = null

    @c_2("locationId")
    var locationId: String? = null

    @c_2("invoice")
    var invoice: String? = null

    @c_2("supplier")
    var supplierInvoiceModel: SupplierInvoiceModel? = null

    @c_2("entryDt")
    var entryDt: String? = null

    @c_2("packagingState")
    var packagingState: String? = null

    @c_2("comment")
    var comment: String? = null
}
