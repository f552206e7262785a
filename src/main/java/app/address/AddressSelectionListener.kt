/*
 * Declares a callback that receives the AddressFindData entry tapped in the list.
 */
package app.address

import com.daldadex.repository.responsemodels.fetchify.AddressFindData

interface AddressSelectionListener {

    fun onAddressSelected(address: AddressFindData)

}
