/*
 * Holds one title and description pair and copies both into a new InfoRequestModel on each
 * toInfoRequestModel call.
 */
package app.survey

import com.daldadex.customui.apirequestmodels.InfoRequestModel
import java.io.Serializable

class InfoItem : Serializable {
    var title: String? = null
    var description: String? = null

    fun toInfoRequestModel(): InfoRequestModel {
        val requestModel = InfoRequestModel()
        requestModel.setTitle(title) 
        requestModel.setDesc(description) 
        return requestModel
    }
}
