/*
 * Holds one allergen's id, icon, name and state text, with checks that compare the state to the
 * AllergenState values ignoring case; a null state makes every check false.
 */
package com.daldadex.model

import com.daldadex.repository.models.AllergenState

class AllergenViewModel {
    var id: String? = null
    var icon: String? = null
    var name: String? = null
    var state: String? = null
    fun isDisabled(): Boolean {
        return state != null && state.equals(
            AllergenState.DISABLED.value,
            true
        )
    }

    fun isEnabled(): Boolean {
        return state != null && state.equals(
            AllergenState.ENABLED.value,
            true
        )
    }

    fun isOptional(): Boolean {
        return state != null && state.equals(
            AllergenState.OPTIONAL.value,
            true
        )
    }


    /**
     * Two models are equal when name and state both match ignoring case, two nulls counting as a
     * match; otherwise it falls back to identity, so id and icon never change the result.
     */
    override fun equals(other: Any?): Boolean {
        return if (other ==null) {false}
        else if (other is AllergenViewModel) {
            val allergenViewModel : AllergenViewModel = other
            if (allergenViewModel.name.equals(name, true) &&
                    allergenViewModel.state.equals(state, true)) {
                true
            } else {
                super.equals(other)
            }
        } else {
            false
        }
    }

}
