package com.daldadex.component.customview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.daldadex.DaldaDex

/**
 * Edit text using the shared Montserrat regular face, set after super so it replaces any typeface
 * from XML.
 */
class MontserratRegularEditText : AppCompatEditText {
    constructor(context: Context) : super(context) {
        typeface = DaldaDex.appDependenciesProvider.provideFontMontserratRegular()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        typeface = DaldaDex.appDependenciesProvider.provideFontMontserratRegular()
    }
}
