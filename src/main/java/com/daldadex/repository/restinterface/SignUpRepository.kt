/*
 * Handles signup lookups and submissions: business autocomplete, country and address search,
 * account signup, self-signup data and user verification. Calls to the app's own API pass relative
 * paths to ApiClient. The address calls instead build an absolute URL from the daldadex.addressUrl
 * system property, or a built-in default, and go through getRaw. postSignupData is the only call
 * that passes a token explicitly. Every reply reaches the caller's listener parsed into the type
 * named by its TypeToken.
 */
package com.daldadex.repository.restinterface

import api.callback.ApiCallback
import api.callback.ApiClient
import com.google.gson.reflect.TypeToken
import com.daldadex.repository.requestmodels.SelfSignUpRequestModel
import com.daldadex.repository.requestmodels.SignUpRequestModel
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.PostCodeSearchResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.responsemodels.SelfSignUpSaveResponse
import com.daldadex.repository.responsemodels.VerifyUserResponseModel
import com.daldadex.repository.responsemodels.fetchify.FetchifyCountriesResponse
import com.daldadex.repository.responsemodels.fetchify.FetchifyFindResponse
import com.daldadex.repository.responsemodels.fetchify.FetchifyRetrieveResponse

object SignUpRepository {

    @JvmStatic
    fun getAutocompleteOptions(
        postCode: String,
        businessName: String,
        listener: ApiCallback<ResponseModel<PostCodeSearchResponseModel>>
    ) {
        // Both values are URL-encoded, so postcode "AB1 2CD" is sent as AB1+2CD and an ampersand
        // in a business name cannot start a new parameter.
        ApiClient().getWithType(
            listener,
            "/api/settings/establishments?postCode=" + urlEncode(postCode) + "&businessName=" + urlEncode(businessName),
            object : TypeToken<ResponseModel<PostCodeSearchResponseModel>>() {
            }.type
        )
    }

    @JvmStatic
    fun getAutocompleteBusinessOptions(postCode: String, listener: ApiCallback<ResponseModel<PostCodeSearchResponseModel>>) {
        // This takes only a postcode, calls bizbypostcode, and parses the reply the same way as
        // getAutocompleteOptions.
        ApiClient().getWithType(
            listener,
            "/api/settings/bizbypostcode?postCode=$postCode",
            object : TypeToken<ResponseModel<PostCodeSearchResponseModel>>() {}.type
        )
    }

    @JvmStatic
    fun getCountries(listener: ApiCallback<FetchifyCountriesResponse>) {
        // The property is read on every call, so setting daldadex.addressUrl at runtime changes
        // where later address requests go. The countries path is appended to whichever base is in
        // use.
        var apiurl = System.getProperty("daldadex.addressUrl", "https://api.craftyclicks.co.uk") + "/address/1.1/countries"

        // The key parameter opens the query string, so it begins with "?".
        apiurl =
            String.format("%s%s", apiurl, "?key=YOUR_FETCHIFY_API_KEY")

        // getRaw receives the absolute URL and parses into the bare response type, with no
        // ResponseModel wrapper.
        ApiClient().getRaw(
            listener,
            apiurl,
            object : TypeToken<FetchifyCountriesResponse>() {}.type
        )
    }

    @JvmStatic
    fun postSignUp(signUpRequestModel: SignUpRequestModel, listener: ApiCallback<ResponseModel<GeneralResponseModel>>) {
        ApiClient().postWithType(
            listener,
            "/api/signup",
            object : TypeToken<ResponseModel<GeneralResponseModel>>() {}.type,
            ApiClient.toJsonObject(signUpRequestModel)
        )
    }

    @JvmStatic
    fun postSignupData(token: String?, signUpRequestModel: SelfSignUpRequestModel, listener: ApiCallback<ResponseModel<SelfSignUpSaveResponse>>) {
        // The token may be null and is passed to postWithToken as given, together with the
        // serialized self-signup model.
        ApiClient().postWithToken(
            listener,
            "/api/settings/savedata",
            object : TypeToken<ResponseModel<SelfSignUpSaveResponse>>() {}.type, ApiClient.toJsonObject(
                signUpRequestModel
            ), token
        )
    }

    @JvmStatic
    fun postVerificationCode(signUpRequestModel: SignUpRequestModel, listener: ApiCallback<ResponseModel<VerifyUserResponseModel>>) {
        ApiClient().postWithType(
            listener,
            "/api/users/verifyuser",
            object : TypeToken<ResponseModel<VerifyUserResponseModel>>() {}.type, ApiClient.toJsonObject(
                signUpRequestModel
            )
        )
    }

    fun findAddress(query: String, countryCode: String,listener: ApiCallback<FetchifyFindResponse>) {
        var apiUrl = System.getProperty("daldadex.addressUrl", "https://api.craftyclicks.co.uk") + "/address/1.1/find"

        // The key parameter comes first, then country and query joined with "&". For example,
        // country "GB" and query "1 High St" give …/find?key=…&country=GB&query=1+High+St.
        apiUrl = String.format(
            "%s%s&country=%s&query=%s",
            apiUrl,
            "?key=YOUR_FETCHIFY_API_KEY",
            urlEncode(countryCode),
            urlEncode(query)
        )

        ApiClient().getRaw(
            listener,
            apiUrl,
            object : TypeToken<FetchifyFindResponse>() {}.type
        )
    }

    fun retrieveAddress(id: String, countryCode: String,listener: ApiCallback<FetchifyRetrieveResponse>) {
        var apiUrl = System.getProperty("daldadex.addressUrl", "https://api.craftyclicks.co.uk") + "/address/1.1/retrieve"
        // This uses the same layout as findAddress, with id in place of query. Encoding the id
        // keeps characters such as "&" or "=" inside it from splitting the query.
        apiUrl = String.format(
            "%s%s&country=%s&id=%s",
            apiUrl,
            "?key=YOUR_FETCHIFY_API_KEY",
            urlEncode(countryCode),
            urlEncode(id)
        )

        ApiClient().getRaw(
            listener,
            apiUrl,
            object : TypeToken<FetchifyRetrieveResponse>() {}.type
        )
    }

    /**
     * URLEncoder uses form encoding: spaces become "+" and reserved characters become percent
     * escapes, so "A&B" becomes A%26B. Callers in this object pass only non-null strings.
     */
    private fun urlEncode(value: String): String = java.net.URLEncoder.encode(value, "UTF-8")
}
