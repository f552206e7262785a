/*
 * Callback contract that receives either a parsed response or an error.
 */
package api.callback

import com.android.volley.VolleyError as ApiError

interface ApiCallback<T> {
    fun onSuccess(response: T)

    fun onError(error: ApiError?, message: String)

}
