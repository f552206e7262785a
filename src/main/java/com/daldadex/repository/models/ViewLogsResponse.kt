/*
 * Gson model of a saved-logs reply, holding a code, the log list, a flag for whether to show
 * times, and a message.
 */
package com.daldadex.repository.models

import com.google.gson.annotations.SerializedName
import com.daldadex.component.viewmodel.SavedLogsModel

class ViewLogsResponse {
    /**
     * Private setter: only Gson deserialization sets code, which otherwise stays 0.
     */
    @SerializedName("code")
  var code = 0
    private set

  @SerializedName("data")
    val logs = listOf<SavedLogsModel>()

    @SerializedName("shouldShowTime")
    var isShouldShowTime = false

    @SerializedName("message")
    var message: String? = null
        private set

}
