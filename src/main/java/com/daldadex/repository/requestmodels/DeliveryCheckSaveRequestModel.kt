/*
 * Mutable delivery check record: nullable ids, product and supplier text, a nested
 * TemperatureRequestModel, a list of URL strings, and two flags that start false.
 */
package com.daldadex.repository.requestmodels

class DeliveryCheckSaveRequestModel {

    var locationId : String? = null
    var temperature : TemperatureRequestModel? = null
    var productName: String? = null
    var supplier : String? = null
    var invoiceNumber: String? = null
    var entryTime: String? = null
    var batchNumber: String? = null
    var isAreDatesChecked : Boolean = false
    var isRejected : Boolean = false
    var comment : String? = null
    var urls: ArrayList<String>? = null
    var businessId: String? = null
    var packagingState: String? = null
}
