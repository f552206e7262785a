/*
 * Wraps a response whose invoice entries arrive under the list key.
 */
package com.daldadex.repository.responsemodels

import java.util.ArrayList

class InvoiceResponseModel {
    var list: ArrayList<InvoiceItemResponseModel>? = null
}
