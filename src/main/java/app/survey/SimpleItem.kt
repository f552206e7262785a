/*
 * Holds one simple checklist question. Its answer is stored only as the stateCode string and read
 * back through AnswerState. toSimpleData drops items whose state is INVALID and otherwise copies
 * the fields and info entries into a SimpleData request. setInfoItems is the only way to replace
 * infoItems, and it builds them from response models.
 */
package app.survey

import types.AnswerState
import types.ViewType
import com.daldadex.customui.apirequestmodels.InfoRequestModel
import com.daldadex.customui.apirequestmodels.SimpleData
import com.daldadex.customui.apiresponsemodels.InfoResponseModel
import java.io.Serializable
import java.util.ArrayList

class SimpleItem : ViewItem, Serializable {
    var id: String? = null
    var name: String? = null
    var description: String? = null
    var stateCode: String? = null
    var infoItems: List<InfoItem> = emptyList()
        private set
    override val viewType: ViewType
        get() = ViewType.SIMPLE

    fun toSimpleData(): SimpleData? {
        if (answerState == AnswerState.INVALID) {
            return null
        }
        val simpleData = SimpleData()
        simpleData.setName(name) 
        simpleData.setDescription(description) 
        simpleData.setUserResponse(answerState.code) 
        simpleData.setId(id) 
        val infoList: MutableList<InfoRequestModel> = ArrayList<InfoRequestModel>()
        // The info list is always set, and it is empty when there are no info items, so the
        // request never gets null here.
        if (!infoItems.isEmpty()) {
            for (item in infoItems) {
                infoList.add(item.toInfoRequestModel())
            }
        }
        simpleData.setInfo(infoList) 
        return simpleData
    }

    /**
     * This property has no storage of its own. Reading converts stateCode with fromCode each time,
     * and writing overwrites stateCode, so changing either one changes both.
     */
    var answerState: AnswerState
        get() = AnswerState.Companion.fromCode(stateCode)
        set(state) {
            stateCode = state.code
        }

    fun setInfoItems(infoResponses: List<InfoResponseModel>?) {
        val infoList: MutableList<InfoItem> = ArrayList<InfoItem>()
        // A null or empty response list leaves infoItems empty rather than keeping the old
        // entries.
        if (infoResponses != null && !infoResponses.isEmpty()) {
            for (responseModel in infoResponses) {
                val infoItem = InfoItem()
                infoItem.title = responseModel.getTitle()
                infoItem.description = responseModel.getDesc()
                infoList.add(infoItem)
            }
        }
        infoItems = infoList
    }
}
