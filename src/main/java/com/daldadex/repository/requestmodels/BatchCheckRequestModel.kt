/*
 * Pairs a business id with a growing list of BatchCheckRequestItem records.
 */
package com.daldadex.repository.requestmodels

class BatchCheckRequestModel {

    var businessId: String? = null
    val offlineRecords: ArrayList<BatchCheckRequestItem> = ArrayList()

    /**
     * Appends in call order and keeps duplicates.
     */
    fun addItemsInList(b: BatchCheckRequestItem) {
        offlineRecords.add(b)
    }
}
