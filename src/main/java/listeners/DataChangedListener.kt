package listeners

import app.address.AddressChoiceCallback

/**
 * Told by the sign-up screens when they change the shared sign-up request, and asked by them to
 * open the address search.
 */
interface DataChangedListener {
    fun onDataChanged()
    fun onAddressSearchRequested(addressChoiceCallback: AddressChoiceCallback)
}
