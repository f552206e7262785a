/*
 * Holds only a nullable name, which is null until set.
 */
package com.daldadex.repository.responsemodels

class SupplierInvoiceModel {
    var name: String? = null
}
