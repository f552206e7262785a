/*
 * Gson model of a report export or download reply, holding an integer code, a url that starts
 * empty and a message.
 */
package com.daldadex.repository.models

import com.google.gson.annotations.SerializedName

class ExportOrDownloadReportResponse {
  @SerializedName("code")
  var code = 0

  @SerializedName("url")
  var url = ""

  @SerializedName("message")
  var message: String? = null

  /**
   * Wraps url and message in single quotes, so an unset message gives "code=0, url='',
   * message='null'".
   */
  override fun toString(): String {
    return "ExportOrDownloadReportResponse{" +
        "code=" + code +
        ", url='" + url + '\''.toString() +
        ", message='" + message + '\''.toString() +
        '}'.toString()
  }
}
