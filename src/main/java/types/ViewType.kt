package types

/**
 * Kind of a row in a check or in the template editor. The id is the RecyclerView view type:
 * ChecklistAdapter builds holder 0 for SIMPLE, 1 for CUSTOM and 2 for SUMMARY.
 */
enum class ViewType(val value: Int) {
    SIMPLE(0),
    CUSTOM(1),
    SUMMARY(2);

    fun typeId(): Int = value
}
