/*
 * A text view that always uses the bold Montserrat face from DaldaDex.appDependenciesProvider.
 */
package com.daldadex.component.customview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.daldadex.DaldaDex

class MontserratBoldTextView : AppCompatTextView {
    /**
     * Each constructor applies the face after super, so it overrides any XML typeface. A null
     * context throws at the !! before super runs.
     */
    constructor(context: Context?) : super(context!!) {
        typeface = DaldaDex.appDependenciesProvider.provideFontMontserratBold()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        typeface = DaldaDex.appDependenciesProvider.provideFontMontserratBold()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context!!,
        attrs,
        defStyle
    ) {
        typeface = DaldaDex.appDependenciesProvider.provideFontMontserratBold()
    }
}
