/*
 * Holds EstablishmentResponseModel results in a list that starts empty rather than null.
 */
package com.daldadex.repository.responsemodels

class PostCodeSearchResponseModel {

    var list: List<EstablishmentResponseModel> = ArrayList()
}
