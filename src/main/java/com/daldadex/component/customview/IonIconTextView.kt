/*
 * A text view that always uses the typeface from provideFontIonIcons of
 * DaldaDex.appDependenciesProvider.
 */
package com.daldadex.component.customview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.daldadex.DaldaDex

class IonIconTextView : AppCompatTextView {
    /**
     * Each constructor sets the face after super, replacing any XML typeface. The nullable context
     * is forced with !!, so null throws.
     */
    constructor(context: Context?) : super(context!!) {
        setTypeface(DaldaDex.appDependenciesProvider.provideFontIonIcons())
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        setTypeface(DaldaDex.appDependenciesProvider.provideFontIonIcons())
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context!!,
        attrs,
        defStyle
    ) {
        setTypeface(DaldaDex.appDependenciesProvider.provideFontIonIcons())
    }
}
