/*
 * A checklist list entry that carries summary text and reports the SUMMARY view type.
 */
package app.survey

import types.ViewType
import java.io.Serializable

class SummaryItem : ViewItem, Serializable {
    var summary: String? = null
    override val viewType: ViewType
        get() = ViewType.SUMMARY
}
