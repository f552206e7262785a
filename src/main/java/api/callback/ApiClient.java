/*
 * Sends JSON requests through Volley to the app's API, turns each reply into a model with Gson and
 * hands it to an ApiCallback. Most request methods build the URL from getBaseUrl, the shared
 * PATH_PREFIX and a relative path; getRaw takes a full URL instead. Every request method first
 * checks connectivity and, when offline, reports the no-connection string without sending
 * anything. Headers come from buildHeaders when Volley sends the request, and the request goes to
 * the web client from the dependencies provider together with TAG. Replies go to a deliver method
 * that parses them into the caller's Class or Type, and most failures go to handleNetworkResponse,
 * which logs out on 403, refreshes the token on 401 and otherwise maps the error through
 * getErrorMessage. Only postOffline stores its body in preferences for later, when the device is
 * offline or the gateway answers 502 to 504.
 */
package api.callback;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cache.AppCache;
import app.session.SessionStore;
import app.session.TokenStore;
import app.settings.DialogHelper;
import app.settings.PreferenceStore;
import app.support.AnalyticsManager;
import app.support.NetworkUtils;
import app.support.SessionManager;

import com.daldadex.DaldaDex;
import com.daldadex.R;
import com.daldadex.repository.models.RefreshTokenResponse;
import com.daldadex.repository.requestmodels.BatchCheckRequestItem;
import com.daldadex.repository.requestmodels.LogoutRequestModel;
import com.daldadex.repository.responsemodels.GeneralResponseModel;
import com.daldadex.repository.responsemodels.ResponseModel;
import com.daldadex.repository.restinterface.MiscRepository;
import com.daldadex.repository.restinterface.UserAPIRepository;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;

import com.android.volley.toolbox.JsonObjectRequest;

public class ApiClient {
    /**
     * Simple class name of the app class. It serves as the log tag and is also passed to execute
     * with every request this class sends.
     */
    public static final String TAG = DaldaDex.class.getSimpleName();
    /**
     * Static and mutable, so one value applies to every instance and to every request built after
     * it is set. It sits between the base URL and the relative path: with prefix "/v2" and path
     * "/users", the URL is the base URL followed by "/v2/users". The empty default adds nothing,
     * and getRaw never uses it.
     */
    public static String PATH_PREFIX = "";

    /**
     * Serializes with Gson and parses the text again into an org.json JSONObject for use as a
     * request body. Only a JSON object gets through: a list, a primitive or null serializes to
     * text that JSONObject rejects. In that case the JSONException is printed and the empty object
     * created first is returned, so the result is never null.
     */
    public static <T> JSONObject toJsonObject(T data) {
        Gson jsonParser = new Gson();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(jsonParser.toJson(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * GET whose reply is mapped onto classEntity. It uses the web client's token, and isMobile is
     * false for its error handling.
     */
    public void getTyped(final ApiCallback callback, String relativePath, final Class classEntity) {
        String url = getBaseUrl() + PATH_PREFIX + relativePath;
        // When this check fails, nothing is sent and onError gets a null error, so callbacks must
        // not assume the error argument is non-null.
        if (NetworkUtils.isNetworkConnected(DaldaDex.appDependenciesProvider.provideContext())) {
            // A null body makes Volley choose GET for this constructor. A reply goes to
            // deliverClassFetchResult and any Volley error goes to handleClassFetchError.
            final Request<JSONObject> jsonRequest = new JsonObjectRequest(
                url,
                null,
                (response) -> deliverClassFetchResult(callback, classEntity, response),
                (error) -> handleClassFetchError(callback, error)
            ) {
                // Volley asks for headers when it sends the request and again on each retry, so
                // the token is read at send time, not when the request is built.
                @Override
                public Map<String, String> getHeaders() {
                    return headersFor(ApiClient.this, false);
                }

                // Left empty because the body comes from the JSON object given to the constructor,
                // not from form parameters.
                @Override
                public Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };
            // Policy of a 30 s first timeout, one retry and a backoff multiplier of 1.0. Before
            // the retry, Volley adds timeout × multiplier, so the second attempt waits 60 s. A
            // silent server can therefore hold the call for about 90 s before the error handler
            // runs.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            DaldaDex.appDependenciesProvider.provideWebClient().execute(jsonRequest, TAG);
        } else {
            callback.onError(null, DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.no_connection_error));
        }
    }

    /**
     * Turns the reply back into its string form so Gson can map it onto classEntity. onSuccess
     * runs inside the try, so an exception thrown by the caller's own onSuccess is also caught.
     * That exception then reaches the caller as onError with the parse-error text.
     */
    public static void deliverClassFetchResult(ApiCallback callback,  Class classEntity, JSONObject response) {
        String responseString = response.toString();
        Gson jsonParser = new Gson();
        Object responseModel;
        try {
            // Uses j with a Class. The Type-based handlers below use k instead. Any failure
            // becomes onError with a new, empty VolleyError and the parse-error string.
            responseModel = jsonParser.fromJson(responseString, classEntity);
            callback.onSuccess(responseModel);
        } catch (Exception e) {
            callback.onError(new VolleyError(), DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.error_parsing_resp));
        }
    }

    /**
     * Error path of getTyped. isMobile is false, so a 401 refresh reads the web client's token.
     */
    private void handleClassFetchError(ApiCallback callback, VolleyError error) {
        handleNetworkResponse(error, callback, false);
    }

    /**
     * Returns a new map on every call, so a caller such as postWithToken can overwrite an entry
     * without affecting other requests. isMobile true takes the token from the session store's
     * user data; false takes it from the web client. Either token becomes a Bearer Authorization
     * value, sent alongside the fixed source and OS headers.
     */
    public final HashMap<String, String> buildHeaders(boolean isMobile) {
        HashMap<String, String> headers = new HashMap<>();
        if (isMobile) {
            headers.put("Authorization", "Bearer " + SessionStore.requireInstance().getUserData().getAuthToken());
        } else {
            headers.put("Authorization", "Bearer " + DaldaDex.appDependenciesProvider.provideWebClient().getAuthToken());
        }
        headers.put("source", "sampleapp");
        headers.put("OS", "android");
        return headers;
    }

    /**
     * Static entry point that delegates to buildHeaders on the given client. Every request in this
     * class gets its headers through it.
     */
    public static HashMap<String, String> headersFor(ApiClient client, boolean isMobile) {
        return client.buildHeaders(isMobile);
    }

    /**
     * Branches on the status code in error.networkResponse.statusCode, or goes straight to getErrorMessage when error.networkResponse
     * is null. A 403 is handled as a logout only while AppCache.currentActivity is non-null.
     * Otherwise it falls through to the generic branch and gets a plain error message, since only
     * 401 is special there.
     */
    public final void handleNetworkResponse(VolleyError error, ApiCallback callback, boolean isMobile) {
        // error must be non-null because its networkResponse is read here. An error that carries
        // no reply, such as a timeout, skips all status handling.
        if (error.networkResponse != null) {
            int statusCode = error.networkResponse.statusCode;
            Log.d(TAG, "handleNetworkResponse: status code" + statusCode);
            if (statusCode == 403 && AppCache.currentActivity != null) {
                Log.d(TAG, "handleNetworkResponse: 403403403403403403");
                // The logout body takes its location id and token from preferences before
                // clearSessionAndFinish runs on the next steps.
                LogoutRequestModel requestModel = new LogoutRequestModel();
                requestModel.setDeviceOS("android");
                requestModel.setOSVersion(String.valueOf(Build.VERSION.SDK_INT));
                requestModel.setAppVersion("3.4.6");
                requestModel.setDeviceModel(DialogHelper.getDeviceModel());
                requestModel.setLocationId(PreferenceStore.fromContext(AppCache.currentActivity).getLocationId());
                requestModel.setToken(PreferenceStore.fromContext(AppCache.currentActivity).getToken());
                // The local session is cleared first and the logout request is sent afterwards.
                // The caller hears "Logging out" through onError whether that request succeeds or
                // fails, so a 403 never ends in onSuccess.
                SessionManager.getInstance(AppCache.currentActivity).clearSessionAndFinish();
                MiscRepository.postLogout(requestModel, new ApiCallback<ResponseModel<GeneralResponseModel>>() {
                    @Override
                    public void onSuccess(ResponseModel<GeneralResponseModel> responseModel) {
                        Log.d(TAG, "logoutApi: " + responseModel);
                        callback.onError(null, "Logging out");
                    }

                    @Override
                    public void onError(VolleyError error, String msg) {
                        Log.d(TAG, "logoutApi: " + msg);
                        callback.onError(null, "Logging out");
                    }
                });
            } else {
                // A 401 starts a token refresh, but the caller's request is not sent again here.
                // onError fires once at once with "Refreshing session.." and a second time when
                // the refresh finishes, so a caller must handle two onError calls and resend the
                // request itself.
                if (statusCode == 401) {
                    callback.onError(null, "Refreshing session..");
                    String authToken;
                    // The token given to refreshToken comes from the same source buildHeaders used
                    // for this request, chosen by the same isMobile flag.
                    if (isMobile) {
                        authToken = SessionStore.requireInstance().getUserData().getAuthToken();
                    } else {
                        authToken = DaldaDex.appDependenciesProvider.provideWebClient().getAuthToken();
                    }
                    UserAPIRepository.refreshToken(authToken, new ApiCallback<RefreshTokenResponse>() {
                        @Override
                        public void onSuccess(RefreshTokenResponse result) {
                            // The code inside the refresh reply decides the outcome: 200 keeps the
                            // session with the new token, and any other code ends the session.
                            if (result.getCode() == 200) {
                                // The new token always goes to preferences. It also goes to
                                // TokenStore when the user type is not "employee" or when the
                                // failed request was a mobile one.
                                PreferenceStore.fromContext(DaldaDex.appDependenciesProvider.provideContext()).setToken(result.getTokenStr());
                                TokenStore tokenStore = new TokenStore();
                                if (!PreferenceStore.fromContext(DaldaDex.appDependenciesProvider.provideContext()).getUserType().equals("employee")) {
                                    tokenStore.saveToken(result.getTokenStr());
                                }
                                if (isMobile) {
                                    tokenStore.saveToken(result.getTokenStr());
                                }
                                callback.onError(null, "Session refreshed");
                            } else {
                                SessionManager.getInstance(AppCache.currentActivity).clearSessionAndFinish();
                                callback.onError(null, "Logging out");
                            }
                        }

                        @Override
                        public void onError(VolleyError error, String msg) {
                            callback.onError(null, "Something went wrong!");
                        }
                    });
                } else {
                    // Any status other than 401 lands here, and so does a 403 that arrives while
                    // no activity is current. The message is chosen from the error's Volley type.
                    callback.onError(error, getErrorMessage(error));
                }
            }
        } else {
            callback.onError(error, getErrorMessage(error));
        }
    }

    /**
     * Read on every request, so setting this system property changes the host for requests built
     * afterwards. Without the property, the fixed default host is used.
     */
    public final String getBaseUrl() {
        return System.getProperty("daldadex.baseUrl", "https://api.sampleapp.example");
    }

    /**
     * Same GET as getTyped, except that headers and any 401 refresh use the session store's token,
     * with isMobile true.
     */
    public void getWithAuthTyped(final ApiCallback callback, String relativePath, final Class classEntity) {
        String url = getBaseUrl() + PATH_PREFIX + relativePath;
        if (NetworkUtils.isNetworkConnected(DaldaDex.appDependenciesProvider.provideContext())) {
            final Request<JSONObject> jsonRequest = new JsonObjectRequest(
                url,
                null,
                (response) -> deliverClassGetResult(callback, classEntity, response),
                (error) -> handleAuthClassGetError(callback, error)
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    return headersFor(ApiClient.this, true);
                }

                @Override
                public Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            DaldaDex.appDependenciesProvider.provideWebClient().execute(jsonRequest, TAG);
        } else {
            callback.onError(null, DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.no_connection_error));
        }
    }

    /**
     * Works like deliverClassFetchResult: a Gson failure, or an exception in onSuccess, becomes
     * onError with a new VolleyError and the parse-error string.
     */
    public static void deliverClassGetResult(ApiCallback callback, Class classEntity, JSONObject response) {
        String responseString = response.toString();
        Gson jsonParser = new Gson();
        Object responseModel;
        try {
            responseModel = jsonParser.fromJson(responseString, classEntity);
            callback.onSuccess(responseModel);
        } catch (Exception e) {
            callback.onError(new VolleyError(), DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.error_parsing_resp));
        }
    }

    /**
     * isMobile is true here, so a 401 refresh reads the session store's token and saves the new
     * one to TokenStore.
     */
    private void handleAuthClassGetError(ApiCallback callback, VolleyError error) {
        handleNetworkResponse(error, callback, true);
    }

    /**
     * Takes url as a complete address: no base URL or PATH_PREFIX is added, and spaces are not
     * encoded. Its errors bypass handleNetworkResponse, so a 401 or 403 here neither refreshes the
     * token nor logs out.
     */
    public void getRaw(final ApiCallback callback, String url, final Type responseType) {
        if (NetworkUtils.isNetworkConnected(DaldaDex.appDependenciesProvider.provideContext())) {
            final Request<JSONObject> jsonRequest = new JsonObjectRequest(
                url,
                null,
                (response) -> deliverGetResult(callback, responseType, response),
                (error) -> handleGetError(callback, error)
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    return headersFor(ApiClient.this, false);
                }

                @Override
                public Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            DaldaDex.appDependenciesProvider.provideWebClient().execute(jsonRequest, TAG);
        } else {
            callback.onError(null, DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.no_connection_error));
        }
    }

    /**
     * Parses with a Type rather than a Class, so a generic target such as a ResponseModel of some
     * payload keeps its type argument. A raw Class would leave Gson without that argument.
     */
    public static void deliverGetResult(ApiCallback callback, Type responseType, JSONObject response) {
        String responseString = response.toString();
        Gson jsonParser = new Gson();
        Object responseModel;
        try {
            responseModel = jsonParser.fromJson(responseString, responseType);
            callback.onSuccess(responseModel);
        } catch (Exception e) {
            callback.onError(new VolleyError(), DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.error_parsing_resp));
        }
    }

    /**
     * Logs the error body when there is one, decoded with the platform default charset, and then
     * reports the type-based message. The try covers only the logging, so onError is reached even
     * if decoding fails.
     */
    private void handleGetError(ApiCallback callback, VolleyError error) {
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                String responseBody = new String(error.networkResponse.data);
                Log.d(TAG, " " + responseBody);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onError(error, getErrorMessage(error));
    }

    /**
     * POST of jsonObject whose reply is mapped onto classEntity. For this constructor Volley picks
     * the method from the body, so a null jsonObject is sent as a GET.
     */
    public void postWithClass(final ApiCallback callback, String relativePath, final Class classEntity, JSONObject jsonObject) {
        String url = getBaseUrl() + PATH_PREFIX + relativePath;

        if (NetworkUtils.isNetworkConnected(DaldaDex.appDependenciesProvider.provideContext())) {
            final Request<JSONObject> jsonRequest = new JsonObjectRequest(
                url,
                jsonObject,
                (response) -> deliverClassPostResult(callback, classEntity, response),
                (error) -> handleClassPostError(callback, error)
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    return headersFor(ApiClient.this, false);
                }

                @Override
                public Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };
            // With one retry, a POST that times out is sent a second time with the same body. If
            // the first attempt did arrive, the endpoint sees the body twice.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            DaldaDex.appDependenciesProvider.provideWebClient().execute(jsonRequest, TAG);
        } else {
            callback.onError(null, DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.no_connection_error));
        }
    }

    /**
     * Same parsing and catch behaviour as the other deliver methods, with a Class target.
     */
    public static void deliverClassPostResult(ApiCallback callback, Class classEntity, JSONObject response) {
        String responseString = response.toString();
        Gson jsonParser = new Gson();
        Object responseModel;
        try {
            responseModel = jsonParser.fromJson(responseString, classEntity);
            callback.onSuccess(responseModel);
        } catch (Exception e) {
            callback.onError(new VolleyError(), DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.error_parsing_resp));
        }
    }

    private void handleClassPostError(ApiCallback callback, VolleyError error) {
        handleNetworkResponse(error, callback, false);
    }

    /**
     * POST whose reply is parsed with a Type, for generic response models. It uses the web
     * client's token, and errors go through handleNetworkResponse with isMobile false.
     */
    public void postWithType(final ApiCallback callback, String relativePath, final Type type, JSONObject jsonObject) {
        String url = getBaseUrl() + PATH_PREFIX + relativePath;

        if (NetworkUtils.isNetworkConnected(DaldaDex.appDependenciesProvider.provideContext())) {
            final Request<JSONObject> jsonRequest = new JsonObjectRequest(
                url,
                jsonObject,
                (response) -> deliverUpdateResult(callback, type, response),
                (error) -> handleUpdateError(callback, error)
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    return headersFor(ApiClient.this, false);
                }

                @Override
                public Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            DaldaDex.appDependenciesProvider.provideWebClient().execute(jsonRequest, TAG);
        } else {
            callback.onError(null, DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.no_connection_error));
        }
    }

    /**
     * Type-based parsing. Any exception from Gson or from onSuccess becomes onError with the
     * parse-error string.
     */
    public static void deliverUpdateResult(ApiCallback callback, Type type, JSONObject response) {
        String responseString = response.toString();
        Gson jsonParser = new Gson();
        Object responseModel;
        try {
            responseModel = jsonParser.fromJson(responseString, type);
            callback.onSuccess(responseModel);
        } catch (Exception e) {
            callback.onError(new VolleyError(), DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.error_parsing_resp));
        }
    }

    private void handleUpdateError(ApiCallback callback, VolleyError error) {
        handleNetworkResponse(error, callback, false);
    }

    /**
     * Same as postWithType, except that the Authorization header and any 401 refresh use the
     * session store's token.
     */
    public void postWithAuth(final ApiCallback callback, String relativePath, final Type type, JSONObject jsonObject) {
        String url = getBaseUrl() + PATH_PREFIX + relativePath;

        if (NetworkUtils.isNetworkConnected(DaldaDex.appDependenciesProvider.provideContext())) {
            final Request<JSONObject> jsonRequest = new JsonObjectRequest(
                url,
                jsonObject,
                (response) -> deliverSaveResult(callback, type, response),
                (error) -> handleSaveError(callback, error)
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    return headersFor(ApiClient.this, true);
                }

                @Override
                public Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            DaldaDex.appDependenciesProvider.provideWebClient().execute(jsonRequest, TAG);
        } else {
            callback.onError(null, DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.no_connection_error));
        }
    }

    public static void deliverSaveResult(ApiCallback callback, Type type, JSONObject response) {
        String responseString = response.toString();
        Gson jsonParser = new Gson();
        Object responseModel;
        try {
            responseModel = jsonParser.fromJson(responseString, type);
            callback.onSuccess(responseModel);
        } catch (Exception e) {
            callback.onError(new VolleyError(), DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.error_parsing_resp));
        }
    }

    /**
     * isMobile is true, matching the headers this request was sent with.
     */
    private void handleSaveError(ApiCallback callback, VolleyError error) {
        handleNetworkResponse(error, callback, true);
    }

    /**
     * POST with a single long attempt, for calls that may run slowly on the server. Errors are
     * handled as for postWithType.
     */
    public void postLongTimeout(final ApiCallback callback, String relativePath, final Type type, JSONObject jsonObject) {
        String url = getBaseUrl() + PATH_PREFIX + relativePath;

        if (NetworkUtils.isNetworkConnected(DaldaDex.appDependenciesProvider.provideContext())) {
            final Request<JSONObject> jsonRequest = new JsonObjectRequest(
                url,
                jsonObject,
                (response) -> deliverSyncResult(callback, type, response),
                (error) -> handleSyncError(callback, error)
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    return headersFor(ApiClient.this, false);
                }

                @Override
                public Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };
            // A retry count of 0 means the backoff multiplier never applies: the call is bounded
            // by one 45 s attempt, and the body is sent only once.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(45000, 0, 1.0f));
            DaldaDex.appDependenciesProvider.provideWebClient().execute(jsonRequest, TAG);
        } else {
            callback.onError(null, DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.no_connection_error));
        }
    }

    /**
     * Type-based parsing, the same as deliverUpdateResult.
     */
    public static void deliverSyncResult(ApiCallback callback, Type type, JSONObject response) {
        String responseString = response.toString();
        Gson jsonParser = new Gson();
        Object responseModel;
        try {
            responseModel = jsonParser.fromJson(responseString, type);
            callback.onSuccess(responseModel);
        } catch (Exception e) {
            callback.onError(new VolleyError(), DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.error_parsing_resp));
        }
    }

    private void handleSyncError(ApiCallback callback, VolleyError error) {
        handleNetworkResponse(error, callback, false);
    }

    /**
     * Same as postLongTimeout, except that the single attempt is bounded by 15 s before the error
     * handler runs.
     */
    public void postShortTimeout(final ApiCallback callback, String relativePath, final Type type, JSONObject jsonObject) {
        String url = getBaseUrl() + PATH_PREFIX + relativePath;

        if (NetworkUtils.isNetworkConnected(DaldaDex.appDependenciesProvider.provideContext())) {
            final Request<JSONObject> jsonRequest = new JsonObjectRequest(
                url,
                jsonObject,
                (response) -> deliverCheckResult(callback, type, response),
                (error) -> handleCheckError(callback, error)
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    return headersFor(ApiClient.this, false);
                }

                @Override
                public Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };
            // No retry, so a slow reply fails after 15 s rather than after a second attempt.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
            DaldaDex.appDependenciesProvider.provideWebClient().execute(jsonRequest, TAG);
        } else {
            callback.onError(null, DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.no_connection_error));
        }
    }

    /**
     * Type-based parsing, the same as the other Type deliver methods.
     */
    public static void deliverCheckResult(ApiCallback callback, Type type, JSONObject response) {
        String responseString = response.toString();
        Gson jsonParser = new Gson();
        Object responseModel;
        try {
            responseModel = jsonParser.fromJson(responseString, type);
            callback.onSuccess(responseModel);
        } catch (Exception e) {
            callback.onError(new VolleyError(), DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.error_parsing_resp));
        }
    }

    private void handleCheckError(ApiCallback callback, VolleyError error) {
        handleNetworkResponse(error, callback, false);
    }

    /**
     * POST that stores its body for a later upload instead of failing when the device is offline.
     * activity supplies the preference context for the stored item and the session to clear on a
     * 403, and saleType becomes the stored item's type. Errors while online go to
     * handleBatchErrorResponse, not handleNetworkResponse.
     */
    public void postOffline(final Activity activity, final ApiCallback callback, String relativePath, final Type type, JSONObject jsonObject, final String saleType) {
        String url = getBaseUrl() + PATH_PREFIX + relativePath;

        if (NetworkUtils.isNetworkConnected(DaldaDex.appDependenciesProvider.provideContext())) {
            final Request<JSONObject> jsonRequest = new JsonObjectRequest(
                    url,
                    jsonObject,
                    (response) -> deliverBatchResult(callback, type, response),
                    (error) -> handleBatchErrorResponse(callback, activity, type, saleType, jsonObject, error)
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    return headersFor(ApiClient.this, false);
                }

                @Override
                public Map<String, String> getParams() {
                    return new HashMap<>();
                }

                // Only delegates to Volley's default, so error parsing is the same as for the
                // other requests.
                @Override
                public VolleyError parseNetworkError(VolleyError volleyError) {
                    return super.parseNetworkError(volleyError);
                }

                // Logs the status of each reply that Volley parses as a success, then lets the
                // default parsing turn it into a JSONObject.
                @Override
                public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    int statusCode = response.statusCode;
                    Log.d(TAG, "parseNetworkResponse: " + statusCode);
                    return super.parseNetworkResponse(response);
                }
            };
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            DaldaDex.appDependenciesProvider.provideWebClient().execute(jsonRequest, TAG);
        } else {
            // Offline: report a pending result and queue the check for a later upload
            final String offlineMessage = "Check saved will be inserted when you are Online";
            // A synthetic reply with status 210 and the message is parsed into the caller's type,
            // so the caller gets onSuccess. If the type cannot be built from it, or onSuccess
            // throws, onError gets the same message instead.
            try {
                JSONObject resObj = new JSONObject();
                resObj.put("status", 210);
                resObj.put("message", offlineMessage);

                Gson jsonParser = new Gson();
                Object responseModel;
                responseModel = jsonParser.fromJson(resObj.toString(), type);
                callback.onSuccess(responseModel);
            } catch (Exception e) {
                callback.onError(null, offlineMessage);
            }
            // The item is stored after the callback, whichever of the two callback methods ran. It
            // holds the location id, the web client's token already prefixed with "Bearer ",
            // saleType and the body. The body is parsed again from its string form because the
            // item holds a Gson tree, not an org.json object.
            BatchCheckRequestItem requestItem = new BatchCheckRequestItem();
            requestItem.setLocationId(PreferenceStore.fromContext(activity).getLocationId());
            requestItem.setToken("Bearer " + DaldaDex.appDependenciesProvider.provideWebClient().getAuthToken());
            requestItem.setType(saleType);
            requestItem.setData(JsonParser.parseString(jsonObject.toString()).getAsJsonObject());
            Gson jsonParser = new Gson();
            PreferenceStore.fromContext(activity).addOfflineQueueItem(jsonParser.toJson(requestItem));
        }
    }

    /**
     * Type-based parsing of a successful reply for postOffline.
     */
    public static void deliverBatchResult(ApiCallback callback, Type type, JSONObject response) {
        String responseString = response.toString();
        Gson jsonParser = new Gson();
        Object responseModel;
        try {
            responseModel = jsonParser.fromJson(responseString, type);
            callback.onSuccess(responseModel);
        } catch (Exception e) {
            callback.onError(new VolleyError(), DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.error_parsing_resp));
        }
    }

    /**
     * Error path of postOffline. Unlike handleNetworkResponse, it accepts a null error and sends
     * no logout request on 403. On 401 it always refreshes with the web client's token, and it
     * treats 502, 503 and 504 as offline so the body is stored.
     */
    private void handleBatchErrorResponse(final ApiCallback callback, Activity activity, Type type, String saleType, JSONObject jsonObject, VolleyError error) {
        if (error != null && error.networkResponse != null) {
            Log.d("TOKENTEST", "onErrorResponse: " + error.networkResponse.statusCode);
            switch (error.networkResponse.statusCode) {
                case 403:
                    // The caller hears "Logging out" before the session is cleared. The passed
                    // activity is used here, so this branch does not depend on a current activity
                    // being set.
                    callback.onError(null, "Logging out");
                    SessionManager.getInstance(activity).clearSessionAndFinish();
                    Log.d(TAG, "handleNetworkResponse: 403403403403403403");
                    break;
                case 401:
                    // As in handleNetworkResponse, onError fires now and again when the refresh
                    // ends, and the failed request is not sent again.
                    callback.onError(null, "Refreshing token..");
                    UserAPIRepository.refreshToken(DaldaDex.appDependenciesProvider.provideWebClient().getAuthToken(), new ApiCallback<RefreshTokenResponse>() {
                        @Override
                        public void onSuccess(RefreshTokenResponse result) {
                            if (result.getCode() == 200) {
                                PreferenceStore.fromContext(DaldaDex.appDependenciesProvider.provideContext()).setToken(result.getTokenStr());
                                TokenStore tokenStore = new TokenStore();
                                // Here the new token reaches TokenStore only for users whose type
                                // is not "employee"; no mobile case exists on this path.
                                if (!PreferenceStore.fromContext(DaldaDex.appDependenciesProvider.provideContext()).getUserType().equals("employee")) {
                                    tokenStore.saveToken(result.getTokenStr());
                                }
                                callback.onError(null, "Token refreshed");
                            } else {
                                SessionManager.getInstance(AppCache.currentActivity).clearSessionAndFinish();
                                callback.onError(null, "Logging out");
                            }
                        }

                        @Override
                        public void onError(VolleyError error, String msg) {
                            callback.onError(null, "Something went wrong!");
                        }
                    });
                    break;
                case 502:
                case 503:
                case 504:
                    // Gateway unavailable: treat like offline and queue the check
                    final String offlineMessage = "Check saved will be inserted when you are Online";
                    // Builds the same synthetic 210 reply and the same stored item as the offline
                    // branch of postOffline. The two copies have to match for all stored items to
                    // share one shape.
                    try {
                        JSONObject resObj = new JSONObject();
                        resObj.put("status", 210);
                        resObj.put("message", offlineMessage);

                        Gson jsonParser = new Gson();
                        Object responseModel;
                        responseModel = jsonParser.fromJson(resObj.toString(), type);
                        callback.onSuccess(responseModel);
                    } catch (Exception e) {
                        callback.onError(null, offlineMessage);
                    }
                    // jsonObject is the body first sent, captured by the error lambda, so the
                    // stored item repeats exactly what reached the gateway.
                    BatchCheckRequestItem requestItem = new BatchCheckRequestItem();
                    requestItem.setLocationId(PreferenceStore.fromContext(activity).getLocationId());
                    requestItem.setToken("Bearer " + DaldaDex.appDependenciesProvider.provideWebClient().getAuthToken());
                    requestItem.setType(saleType);
                    requestItem.setData(JsonParser.parseString(jsonObject.toString()).getAsJsonObject());
                    Gson jsonParser = new Gson();
                    PreferenceStore.fromContext(activity).addOfflineQueueItem(jsonParser.toJson(requestItem));
                    break;
                // Other statuses, such as 400, 404 or 500, get the message chosen by Volley type.
                default:
                    callback.onError(error, getErrorMessage(error));
            }
        } else {
            // A null error also lands here. getErrorMessage then returns the generic text, because
            // null matches none of its instanceof checks.
            callback.onError(error, getErrorMessage(error));
        }
    }

    /**
     * POST sent with an explicit token instead of either stored one. Errors still use isMobile
     * false, so a 401 refresh uses the web client's token, not the one passed in.
     */
    public void postWithToken(final ApiCallback callback, String relativePath, final Type type, JSONObject jsonObject, final String token) {
        String url = getBaseUrl() + PATH_PREFIX + relativePath;

        if (NetworkUtils.isNetworkConnected(DaldaDex.appDependenciesProvider.provideContext())) {
            final Request<JSONObject> jsonRequest = new JsonObjectRequest(
                url,
                jsonObject,
                (response) -> deliverSubmitResult(callback, type, response),
                (error) -> handleSubmitError(callback, error)
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    // buildHeaders returns a new map, so replacing Authorization here affects only
                    // this request. The "Bearer " prefix is added here, so token must be passed
                    // without it.
                    HashMap<String, String> headers = headersFor(ApiClient.this, false);
                    headers.put("Authorization", "Bearer " + token);
                    return headers;
                }

                @Override
                public Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            DaldaDex.appDependenciesProvider.provideWebClient().execute(jsonRequest, TAG);
        } else {
            callback.onError(null, DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.no_connection_error));
        }
    }

    /**
     * Type-based parsing of the reply for postWithToken.
     */
    public static void deliverSubmitResult(ApiCallback callback, Type type, JSONObject response) {
        String responseString = response.toString();
        Gson jsonParser = new Gson();
        Object responseModel;
        try {
            responseModel = jsonParser.fromJson(responseString, type);
            callback.onSuccess(responseModel);
        } catch (Exception e) {
            callback.onError(new VolleyError(), DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.error_parsing_resp));
        }
    }

    private void handleSubmitError(ApiCallback callback, VolleyError error) {
        handleNetworkResponse(error, callback, false);
    }

    /**
     * Maps an error to a string resource by its Volley type and logs an analytics event with an
     * empty bundle for each recognised type. The generic fallback logs nothing and uses a literal
     * string instead of a resource.
     */
    public final String getErrorMessage(VolleyError error) {
        String errorMessage;
        // The checks run in this order and the first match wins. TimeoutError and NoConnectionError share one branch.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            if (NetworkUtils.isNetworkConnected(DaldaDex.appDependenciesProvider.provideContext())) {
                errorMessage = DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.timeout_error);
                AnalyticsManager.getInstance().logEvent("TimeoutError", new Bundle());
            } else {
                errorMessage = DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.no_connection_error);
                AnalyticsManager.getInstance().logEvent("NoConnectionError", new Bundle());
            }
        } else if (error instanceof AuthFailureError) {
            errorMessage = DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.auth_failure_error);
            AnalyticsManager.getInstance().logEvent("AuthFailureError", new Bundle());
        } else if (error instanceof ServerError) {
            errorMessage = DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.server_error);
            AnalyticsManager.getInstance().logEvent("ServerError", new Bundle());
        } else if (error instanceof NetworkError) {
            errorMessage = DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.network_error);
            AnalyticsManager.getInstance().logEvent("NetworkError", new Bundle());
        } else if (error instanceof ParseError) {
            errorMessage = DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.parse_error);
            AnalyticsManager.getInstance().logEvent("ParseError", new Bundle());
        } else {
            errorMessage = "Something went wrong!";
        }
        return errorMessage;
    }

    /**
     * 3 is Volley's Request.Method.DELETE. Because this constructor takes the method explicitly,
     * the JSON body goes out with the DELETE rather than deciding the method.
     */
    public void deleteObject(final ApiCallback callback, String relativePath, final Type type, JSONObject jsonObject) {
        String url = getBaseUrl() + PATH_PREFIX + relativePath;

        if (NetworkUtils.isNetworkConnected(DaldaDex.appDependenciesProvider.provideContext())) {
            final Request<JSONObject> jsonRequest = new JsonObjectRequest(
                3,
                url,
                jsonObject,
                (response) -> deliverDeleteResult(callback, type, response),
                (error) -> handleDeleteError(callback, error)
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    return headersFor(ApiClient.this, false);
                }

                @Override
                public Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            Log.d("DELETEDISH", jsonRequest.getUrl());
            DaldaDex.appDependenciesProvider.provideWebClient().execute(jsonRequest, TAG);
        } else {
            callback.onError(null, DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.no_connection_error));
        }
    }

    /**
     * Type-based parsing of the reply to a DELETE.
     */
    public static void deliverDeleteResult(ApiCallback callback, Type type, JSONObject response) {
        String responseString = response.toString();
        Gson jsonParser = new Gson();
        Object responseModel;
        try {
            responseModel = jsonParser.fromJson(responseString, type);
            callback.onSuccess(responseModel);
        } catch (Exception e) {
            callback.onError(new VolleyError(), DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.error_parsing_resp));
        }
    }

    private void handleDeleteError(ApiCallback callback, VolleyError error) {
        handleNetworkResponse(error, callback, false);
    }

    /**
     * Same DELETE as deleteObject; only the names of its reply and error paths differ.
     */
    public void deleteObjectWithResult(final ApiCallback callback, String relativePath, final Type type, JSONObject jsonObject) {
        String url = getBaseUrl() + PATH_PREFIX + relativePath;

        if (NetworkUtils.isNetworkConnected(DaldaDex.appDependenciesProvider.provideContext())) {
            final Request<JSONObject> jsonRequest = new JsonObjectRequest(
                    3,
                    url,
                    jsonObject,
                    (response) -> deliverPostResult(callback, type, response),
                    (error) -> handlePostError(callback, error)
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    return headersFor(ApiClient.this, false);
                }

                @Override
                public Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            Log.d("DELETEDISH", jsonRequest.getUrl());
            DaldaDex.appDependenciesProvider.provideWebClient().execute(jsonRequest, TAG);
        } else {
            callback.onError(null, DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.no_connection_error));
        }
    }

    /**
     * Type-based parsing, the same as deliverDeleteResult.
     */
    public static void deliverPostResult(ApiCallback callback, Type type, JSONObject response) {
        String responseString = response.toString();
        Gson jsonParser = new Gson();
        Object responseModel;
        try {
            responseModel = jsonParser.fromJson(responseString, type);
            callback.onSuccess(responseModel);
        } catch (Exception e) {
            callback.onError(new VolleyError(), DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.error_parsing_resp));
        }
    }

    private void handlePostError(ApiCallback callback, VolleyError error) {
        handleNetworkResponse(error, callback, false);
    }

    /**
     * GET whose reply is parsed with a Type. It is the only request method that encodes spaces in
     * its URL.
     */
    public void getWithType(final ApiCallback callback, String relativePath, final Type type) {
        String url = getBaseUrl() + PATH_PREFIX + relativePath;
        // replaceAll takes a regex, but a single space matches only itself, so "/find?q=red apple"
        // becomes "/find?q=red%20apple". Other characters that need encoding, such as '&' inside a
        // value or '#', pass through unchanged.
        url = url.replaceAll(" ", "%20");
        if (NetworkUtils.isNetworkConnected(DaldaDex.appDependenciesProvider.provideContext())) {
            final Request<JSONObject> jsonRequest = new JsonObjectRequest(
                url,
                null,
                (response) -> deliverFetchResult(callback, type, response),
                (error) -> handleFetchError(callback, error)
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    return headersFor(ApiClient.this, false);
                }

                @Override
                public Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            DaldaDex.appDependenciesProvider.provideWebClient().execute(jsonRequest, TAG);
        } else {
            callback.onError(null, DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.no_connection_error));
        }
    }

    /**
     * Type-based parsing of the reply for getWithType.
     */
    public static void deliverFetchResult(ApiCallback callback, Type type, JSONObject response) {
        String responseString = response.toString();
        Gson jsonParser = new Gson();
        Object responseModel;
        try {
            responseModel = jsonParser.fromJson(responseString, type);
            callback.onSuccess(responseModel);
        } catch (Exception e) {
            callback.onError(new VolleyError(), DaldaDex.appDependenciesProvider.provideContext().getResources().getString(R.string.error_parsing_resp));
        }
    }

    /**
     * Goes through handleNetworkResponse with isMobile false, like the other requests sent with
     * the web client's token.
     */
    private void handleFetchError(ApiCallback callback, VolleyError error) {
        handleNetworkResponse(error, callback, false);
    }
}
