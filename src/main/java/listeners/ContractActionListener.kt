package listeners

/**
 * Told by the contracts list when a row's edit button is tapped or a row is opened at a position.
 */
interface ContractActionListener<T> {
    fun onEditClick(item: T)
    fun onItemSelected(position: Int)
}
