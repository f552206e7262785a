package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName as c_2

class ResponseModelArray<T> {

    @c_2("data")
    var data: ArrayList<T>? = null

    @c_2("message")
    var message: String? = null

    @c_2("code")
    var code: Int = 0
        /**
         * code can be read anywhere but is set only inside this class.
         */
        private set

    @c_2("status")
    var status: Int = 0

    val isSuccess: Boolean
        get() = status == 200

    /**
     * code is left out of the output. For example, status 200 and message ok print
     * ResponseModel{status=200, message='ok', data=null}.
     */
    override fun toString(): String {
        return "ResponseModel{" +
                "status=" +
                status +
                ", message='" +
                message + '\''.toString() +
                ", data=" +
                data +
                '}'.toString()
    }
}
