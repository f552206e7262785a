/*
 * Carries a nullable location id and an integer rating that defaults to zero.
 */
package com.daldadex.repository.requestmodels

public class AppReviewRequestModel {

    var locationId: String? = null
    var rating: Int = 0
}
