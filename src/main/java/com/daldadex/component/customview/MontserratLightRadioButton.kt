package com.daldadex.component.customview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton
import com.daldadex.DaldaDex

/**
 * Radio button using the shared Montserrat light face. As with the text views, the context goes to
 * super with a !!. The face set after super replaces any XML typeface.
 */
class MontserratLightRadioButton : AppCompatRadioButton {
    constructor(context: Context?) : super(context!!) {
        typeface = DaldaDex.appDependenciesProvider.provideFontMontserratLight()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        typeface = DaldaDex.appDependenciesProvider.provideFontMontserratLight()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context!!,
        attrs,
        defStyle
    ) {
        typeface = DaldaDex.appDependenciesProvider.provideFontMontserratLight()
    }
}
