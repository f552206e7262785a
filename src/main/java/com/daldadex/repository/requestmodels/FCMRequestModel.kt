/*
 * Holds a push token and a device OS string, both null until set.
 */
package com.daldadex.repository.requestmodels

class FCMRequestModel {
    var fcmToken: String? = null
    var deviceOS: String? = null
}
