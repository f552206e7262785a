/*
 * Holds one invoice entry read from JSON: invoice text fields plus nested temperature and supplier
 * objects, which Gson builds from the temperature and supplier keys.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName

class InvoiceItemResponseModel {
    /**
     * The property name differs from its JSON key, so only the annotation string decides what
     * binds here.
     */
    @SerializedName("temperature")
    var temperatureInvoiceModel: TemperatureInvoiceModel? = null

    @SerializedName("invoiceNumber")
    var invoiceNumber: String? = null

    @SerializedName("locationId")
    var locationId: String? = null

    @SerializedName("invoice")
    var invoice: String? = null

    @SerializedName("supplier")
    var supplierInvoiceModel: SupplierInvoiceModel? = null

    @SerializedName("entryDt")
    var entryDt: String? = null

    @SerializedName("packagingState")
    var packagingState: String? = null

    @SerializedName("comment")
    var comment: String? = null
}
