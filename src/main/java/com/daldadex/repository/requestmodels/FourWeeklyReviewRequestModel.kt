/*
 * Mutable holder for a four-weekly review entry: a location id and a month number, several yes/no
 * flags, and free-text answers, defaulting to null, 0 or false.
 */
package com.daldadex.repository.requestmodels

class FourWeeklyReviewRequestModel {
    var locationId: String? = null
    var month = 0
    var action: String? = null
    var isReviewMethods = false
    var isProblem = false
    var details: String? = null
    var isChangedMenu = false
    var isNewEquipment = false
    var newMethod: String? = null
    var isChangedSupplier = false
    var isTrainedYou = false
    var affectMethod: String? = null
    var isGetMember = false
    var otherChanges: String? = null
    var affectSafeMethods: String? = null
}
