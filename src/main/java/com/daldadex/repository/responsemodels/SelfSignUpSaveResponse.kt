/*
 * Holds two nullable ChefResponseModel entries, chef1 and chef2.
 */
package com.daldadex.repository.responsemodels

class SelfSignUpSaveResponse {

    var chef1: ChefResponseModel? = null
    var chef2: ChefResponseModel? = null
}
