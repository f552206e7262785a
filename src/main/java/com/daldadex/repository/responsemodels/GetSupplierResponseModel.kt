/*
 * Wraps a supplier list response: a message, an integer status and the supplier records.
 */
package com.daldadex.repository.responsemodels

import java.util.ArrayList

class GetSupplierResponseModel {
    var message: String? = null
    var data: ArrayList<GetSupplierResponseItemModel>? = null

    var status = 0
}
