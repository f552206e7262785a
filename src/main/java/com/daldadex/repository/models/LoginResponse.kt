package com.daldadex.repository.models

import java.util.ArrayList

/**
 * A class which is used to represent the response details that we get from the API
 */
class LoginResponse {
    /**
     * All three fields start null; check each before use.
     */
    var token: String? = null
    var user: UserData? = null
    var users: ArrayList<Employee>? = null

}
