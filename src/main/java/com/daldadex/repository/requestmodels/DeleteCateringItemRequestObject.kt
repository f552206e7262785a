/*
 * Wraps a single nullable event id, which stays null until it is set.
 */
package com.daldadex.repository.requestmodels

class DeleteCateringItemRequestObject {

    var eventId: String? = null
}
