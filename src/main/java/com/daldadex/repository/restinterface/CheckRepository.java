/*
 * Requests report exports of check logs, putting either an entry-index range or today's date in
 * the URL; both calls use ApiClient's long-timeout POST.
 */
package com.daldadex.repository.restinterface;

import app.support.DateFormatter;

import com.google.gson.reflect.TypeToken;
import com.daldadex.repository.models.ExportOrDownloadReportResponse;
import com.daldadex.repository.requestmodels.ExportReportRequestModel;

import api.callback.ApiCallback;
import api.callback.ApiClient;

import cache.AppCache;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckRepository {

    private static final String POST_VIEW_LOG_REPORT = "/api/checks/reports/export/";

    public static void postViewLogReportTimeDownload(boolean downloadByIndexRange, String eIndex, String sIndex, String id, ApiCallback<ExportOrDownloadReportResponse> callback) {
        JSONObject jObj = new JSONObject();

        try {
            // The house field is added only when AppCache.house is non-empty; a JSON error is
            // printed and the request still goes out.
            if (!AppCache.house.equals("")) {
                jObj.putOpt("house", AppCache.house);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // eIndex comes before sIndex in the parameters; with id abc, sIndex 1 and eIndex 50 the
        // range URL ends abc?fromentry=1&toentry=50, otherwise the path is today's formatted date
        // followed by /abc.
        new ApiClient().postLongTimeout(callback, (downloadByIndexRange ? POST_VIEW_LOG_REPORT + id + "?fromentry=" + sIndex + "&toentry=" + eIndex : POST_VIEW_LOG_REPORT + DateFormatter.formatDayMonthYear(System.currentTimeMillis()) + "/" + id), new TypeToken<ExportOrDownloadReportResponse>() {
        }.getType(), jObj);

    }

    public static void postViewLogReportTimeExport(boolean downloadByIndexRange, String eIndex, String sIndex, ExportReportRequestModel requestModel, String id, ApiCallback<ExportOrDownloadReportResponse> callback) {
        // Same URLs with mode=export added, as the first query parameter in both branches, and the
        // request model sent as the body.
        new ApiClient().postLongTimeout(callback, (downloadByIndexRange ? POST_VIEW_LOG_REPORT + id + "?mode=export&fromentry=" + sIndex + "&toentry=" + eIndex : POST_VIEW_LOG_REPORT + DateFormatter.formatDayMonthYear(System.currentTimeMillis()) + "/" + id + "?mode=export"), new TypeToken<ExportOrDownloadReportResponse>() {
        }.getType(), ApiClient.toJsonObject(requestModel));

    }
}
