package app.viewmapper

import com.daldadex.customui.apiresponsemodels.AllergenResponseModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AllergenMapper {
    fun toJson(model: AllergenResponseModel): JSONObject {
        val jsonObject = JSONObject()

        try {
            // putOpt skips null values, so a missing field becomes an absent key rather than a
            // JSON null.
            jsonObject.putOpt("icon", model.icon)
            jsonObject.putOpt("name", model.name)
            jsonObject.putOpt("state", model.state)
        } catch (e: JSONException) {
            // On failure the partly filled object is still returned.
            e.printStackTrace()
        }

        return jsonObject
    }

    fun toJsonArray(possibleDataList: List<AllergenResponseModel>?): JSONArray {
        val jsonArray = JSONArray()

        // A null list yields an empty array.
        if (possibleDataList != null) {
            for (model in possibleDataList) {
                jsonArray.put(toJson(model))
            }
        }

        return jsonArray
    }
}
