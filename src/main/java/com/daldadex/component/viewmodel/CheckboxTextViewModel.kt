/*
 * Holds a selectable title/value pair. toString shows the title, or empty text when the title is
 * null.
 */
package com.daldadex.component.viewmodel

class CheckboxTextViewModel {

    var title: String? = null
    var value: String? = null
    var isSelected = false

    override fun toString(): String {
        return title ?: ""
    }
}
