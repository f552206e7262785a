/*
 * Pairs a nullable list of email addresses with a nullable house value.
 */
package com.daldadex.repository.requestmodels

class ExportReportRequestModel {
    var emails: List<String>? = null
    var house: String? = null
}
