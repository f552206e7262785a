package listener

/**
 * Told by the business details screen once its details were saved, so the host can reload them.
 */
interface BusinessDetailListener {
    fun onBusinessDetailsSaved()
}
