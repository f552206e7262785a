/*
 * Holds the editable settings of a custom field and turns them into either a CustomDataItem
 * request or a short min/max summary line. As a ViewItem it reports ViewType.CUSTOM.
 */
package com.daldadex.component.viewmodel

import types.ViewType
import app.survey.ViewItem
import com.daldadex.repository.requestmodels.CustomDataItem
import java.io.Serializable

class EditCustomDataViewModel : ViewItem, Serializable {

    var title: String? = null
    var shortUnit: String? = null
    var unit: String? = null
    var maxValue = 0f
    var minValue = 0f
    var isMinCheck = false
    var isMaxCheck = false
    var isCommentMandatory = false
    var id: String? = null

    val requestModel: CustomDataItem
        get() {
            val customDataItem = CustomDataItem()
            customDataItem.isMaxCheck = isMaxCheck
            customDataItem.isMinCheck = isMinCheck
            customDataItem.fieldName = title
            customDataItem.unit = unit
            // toInt truncates toward zero, so a maxValue of 7.9 is sent as 7 and -2.5 as -2.
            customDataItem.max = maxValue.toInt()
            customDataItem.min = minValue.toInt()
            customDataItem._id = id
            return customDataItem
        }

    val descriptionText: String
        get() {
            // Each bound appears only when its check flag is set. For example, min 2.0 and max 8.0
            // with unit C give "Min :2.0 C Max :8.0 C". With neither flag set the result is empty.
            var description = ""
            if (isMinCheck)
                description =
                    description +
                            "Min :$minValue $unit "
            if (isMaxCheck)
                description = description + "Max :$maxValue $unit"
            return description
        }

    override val viewType: ViewType
        get() = ViewType.CUSTOM
}
