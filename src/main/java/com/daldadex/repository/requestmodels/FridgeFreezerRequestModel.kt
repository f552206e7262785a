/*
 * Pairs a count with a list of names, starting at 0 and empty.
 */
package com.daldadex.repository.requestmodels

class FridgeFreezerRequestModel {
    var quantity = 0
    var names: List<String> = emptyList()

    /**
     * Prints names before quantity, e.g. FridgeFreezerRequestModel{names=[A, B], quantity=2}.
     */
    override fun toString(): String {
        return "FridgeFreezerRequestModel{names=" + names + ", quantity=" + quantity + '}'
    }
}
