package com.daldadex.component.fragment.kotlin.wastage

import android.text.Editable
import android.text.TextWatcher
import android.widget.RadioGroup

/**
 * Locks the unit choice of a wastage item while it has an SKU (the stock system then fixes its
 * unit), and frees it again when the SKU is cleared.
 */
class SkuTextWatcher(private val unitRadioGroup: RadioGroup) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val free = s.isNullOrBlank()
        for (i in 0 until unitRadioGroup.childCount) {
            unitRadioGroup.getChildAt(i).isEnabled = free
        }
    }
}
