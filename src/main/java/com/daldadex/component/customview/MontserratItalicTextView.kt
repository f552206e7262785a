/*
 * A text view showing the regular Montserrat face from DaldaDex.appDependenciesProvider in italic
 * style.
 */
package com.daldadex.component.customview

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.daldadex.DaldaDex

class MontserratItalicTextView : AppCompatTextView {
    constructor(context: Context?) : super(context!!) {
        // With a style argument, TextView fakes the slant when the given face lacks italic. This
        // runs after super in every constructor, so it overrides XML typefaces. A null context
        // throws at !!.
        setTypeface(DaldaDex.appDependenciesProvider.provideFontMontserratRegular(), Typeface.ITALIC)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        setTypeface(DaldaDex.appDependenciesProvider.provideFontMontserratRegular(), Typeface.ITALIC)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context!!,
        attrs,
        defStyle
    ) {
        setTypeface(DaldaDex.appDependenciesProvider.provideFontMontserratRegular(), Typeface.ITALIC)
    }
}
