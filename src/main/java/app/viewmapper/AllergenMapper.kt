/*
 * Turns allergen response models into view models and back, and writes response models out as
 * org.json objects and arrays. toJsonArray builds its array from toJson, one object per model.
 */
package app.viewmapper

import com.daldadex.customui.apiresponsemodels.AllergenResponseModel
import com.daldadex.model.AllergenViewModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AllergenMapper {
    fun map(model: AllergenResponseModel): AllergenViewModel = AllergenViewModel().also {
        it.id = model._id
        it.icon = model.icon
        it.name = model.name
        it.state = model.state
    }

    /** A null list gives an empty one. */
    fun toViewModels(models: List<AllergenResponseModel>?): List<AllergenViewModel> = models.orEmpty().map { map(it) }

    /**
     * The constructor arguments go in the order id, name, icon, state.
     */
    fun toResponseModels(viewModels: List<AllergenViewModel>): List<AllergenResponseModel> =
        viewModels.map { AllergenResponseModel(it.id, it.name, it.icon, it.state) }

    /**
     * Only icon, name and state are written and id is left out; putOpt skips null values, so those
     * keys are absent.
     */
    fun toJson(model: AllergenResponseModel): JSONObject {
        val jsonObject = JSONObject()

        try {
            jsonObject.putOpt("icon", model.icon)
            jsonObject.putOpt("name", model.name)
            jsonObject.putOpt("state", model.state)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return jsonObject
    }

    /**
     * A null list gives an empty JSONArray.
     */
    fun toJsonArray(possibleDataList: List<AllergenResponseModel>?): JSONArray {
        val jsonArray = JSONArray()

        if (possibleDataList != null) {
            for (model in possibleDataList) {
                jsonArray.put(toJson(model))
            }
        }

        return jsonArray
    }
}
