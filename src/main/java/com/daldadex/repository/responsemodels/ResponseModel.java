/*
 * Gson-mapped envelope around one result of type T, with the server's message and two integer
 * codes. Callers check isSuccess before reading data, and isSuccess looks only at status.
 */
package com.daldadex.repository.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * The API's envelope around a single result; shaped like ResponseModelArray.
 */
public class ResponseModel<T> {

    @SerializedName("data")
    private T data;

    @SerializedName("message")
    private String message;

    @SerializedName("code")
    private int code;

    @SerializedName("status")
    private int status;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Only status counts, so a reply with status 200 succeeds whatever code holds.
     */
    public boolean isSuccess() {
        return status == 200;
    }

    @Override
    public String toString() {
        return "ResponseModel{status=" + status + ", message='" + message + "', data=" + data + '}';
    }
}
