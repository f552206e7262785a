package callbacks

/**
 * Told by the supplier form once a supplier was saved, so the list can be fetched again.
 */
interface SupplierEditCallback {
    fun onSupplierSaved()
}
