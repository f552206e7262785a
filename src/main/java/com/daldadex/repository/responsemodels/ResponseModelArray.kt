/*
 * Generic Gson envelope that carries a list payload of T together with status, code and message;
 * success depends on status alone.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName

class ResponseModelArray<T> {

    @SerializedName("data")
    var data: ArrayList<T>? = null

    @SerializedName("message")
    var message: String? = null

    @SerializedName("code")
    var code: Int = 0
        /**
         * Callers can only read code, while Gson writes the field directly through reflection.
         */
        private set

    @SerializedName("status")
    var status: Int = 0

    val isSuccess: Boolean
        get() = status == 200

    /**
     * Leaves code out, showing only status, message and data.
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
