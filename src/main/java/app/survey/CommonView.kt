package app.survey

import com.daldadex.customui.apirequestmodels.SectionData
import java.io.Serializable

/**
 * One section of a check being filled in: a page of KLCustomUiFragment with its checklists and
 * the summary comment that the page adds at its end.
 */
class CommonView : Serializable {
    var id: String? = null
    var heading: String? = null
    var isMarkAllAsDoneDisabled = false
    var checklists: List<ChecklistDraft>? = null
    var summaryItem: SummaryItem? = null

    /** The tab title of the page. */
    val title: CharSequence
        get() = heading ?: ""

    /** A section is valid when every checklist's custom items are. */
    val isValid: Boolean
        get() = checklists.orEmpty().all { it.isCustomValid }

    val requestModel: SectionData
        get() {
            val sectionData = SectionData()
            sectionData.setId(id)
            sectionData.setName(heading)
            sectionData.setSectionSummary(summaryItem?.summary)
            sectionData.setCheckLists(checklists.orEmpty().map { it.buildCheckList() })
            return sectionData
        }
}
