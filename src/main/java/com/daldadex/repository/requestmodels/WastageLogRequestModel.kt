package com.daldadex.repository.requestmodels

import b8.c_2

/**
 * Dates are plain strings, so no format or order is enforced here.
 */
class WastageLogRequestModel {
    @c_2("startDate")
    var startDate: String? = null

    @c_2("endDate")
    var endDate: String? = null
}
