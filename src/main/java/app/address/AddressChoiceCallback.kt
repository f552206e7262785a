/*
 * Declares a callback that receives the AddressData chosen by the user.
 */
package app.address

import com.daldadex.repository.responsemodels.fetchify.AddressData

interface AddressChoiceCallback {

    fun onAddressChosen(address: AddressData)

}
