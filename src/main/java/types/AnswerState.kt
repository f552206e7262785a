package types

/**
 * Answer of a yes/no item. INVALID is "not answered yet" (left out of the save), EMPTY a row that
 * takes no answer. The code is what SimpleItem stores and sends as the user's response.
 */
enum class AnswerState(val code: String) {
    YES("yes"),
    NO("no"),
    NA("na"),
    EMPTY("empty"),
    INVALID("");

    companion object {
        /** A null or unknown code is an item not answered yet. */
        fun fromCode(code: String?): AnswerState = values().firstOrNull { it.code == code } ?: INVALID
    }
}
