/*
 * Maps allergen states to and from their lowercase string values.
 */
package com.daldadex.repository.models

enum class AllergenState(var value: String) {
    ENABLED("enabled"),
    DISABLED("disabled"),
    OPTIONAL("optional");
    companion object {
        /**
         * The match is case-sensitive, so null, unknown text or "Enabled" all yield ENABLED.
         */
        fun fromValue(str: String?): AllergenState {
            return when(str) {
                "enabled" -> ENABLED
                "disabled" -> DISABLED
                "optional" -> OPTIONAL
                else -> ENABLED
            }
        }
    }
}
