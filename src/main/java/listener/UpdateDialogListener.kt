package listener

/**
 * What the update dialog's host does after Update (leave) or Later (go on).
 */
interface UpdateDialogListener {
    fun onUpdate()
    fun onLater()
}
