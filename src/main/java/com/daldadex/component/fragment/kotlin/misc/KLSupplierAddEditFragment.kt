/*
 * Shows a form for adding or editing a supplier and sends it through
 * SupplierAddEditRepository.addSupplier. newInstance stores an optional model and a callback in
 * fields. When a model was passed, setupObservers switches to edit mode, copies its values into
 * the bound views and relabels the button. Saving needs a non-blank name, writes the form back
 * into the model and, on a successful response, notifies the callback and leaves the screen. All
 * view fields are lateinit and set in bindViews, which must run before setupObservers or
 * setupViews touch them.
 */
package com.daldadex.component.fragment.kotlin.misc

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import api.callback.ApiCallback
import callbacks.SupplierEditCallback
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.GetSupplierResponseItemModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.SupplierAddEditRepository
import com.android.volley.VolleyError as ApiError

class KLSupplierAddEditFragment : KLBaseFragment() {
    /**
     * Null means add mode. A passed object is edited in place, so the caller's instance also sees
     * the saved values.
     */
    var supplier: GetSupplierResponseItemModel? = null
    var isEditMode = false
    var callback: SupplierEditCallback? = null

    override fun setupObservers() {
        // Edit mode is decided only here, from whether supplier is non-null when this runs.
        supplier?.let { supplier ->
            isEditMode = true
            supplier.apply {
                supplierName.setText(name)
                // Null optional fields become empty text, while the name is set as it is.
                addressET.setText(address ?: "")
                phoneET.setText(phone ?: "")
                salesContract.setText(salesContact ?: "")
                accountNo.setText(accountNumber ?: "")
                isGlobal.isChecked = global
                isTraceability.isChecked = traceabilityMandatory
            }
            addUserBtn.text = "UPDATE"
        }
    }

    override fun setupViews() {
        addUserBtn.setOnClickListener {
            // A blank name puts an error on the field and stops the save.
            if (validateName()) {
                saveSupplier()
            }
        }

        cancelBtn.setOnClickListener {
            // Leaves without saving and without calling the callback.
            goBack()
            clearBackStack()
        }
    }

    override fun bindViews(view: View) {
        addUserBtn = view.findViewById(R.id.add)
        cancelBtn = view.findViewById(R.id.cancel)
        supplierName = view.findViewById(R.id.supplier_name)
        addressET = view.findViewById(R.id.supplier_address)
        phoneET = view.findViewById(R.id.supplier_telephone)
        salesContract = view.findViewById(R.id.sales_contract)
        accountNo = view.findViewById(R.id.account_number)
        isGlobal = view.findViewById(R.id.is_global_switch)
        isTraceability = view.findViewById(R.id.is_traceability_switch)
    }

    fun validateName(): Boolean {
        if (isBlankText(supplierName.text.toString())) {
            supplierName.error = "Required"
            return false
        }
        return true
    }

    fun saveSupplier() {
        showLoading("Saving..")
        if (!isEditMode) {
            // In add mode a new empty model replaces whatever supplier holds; in edit mode the
            // existing model is overwritten field by field.
            supplier = GetSupplierResponseItemModel()
        }
        supplier?.apply {
            name = supplierName.text.toString()
            traceabilityMandatory = isTraceability.isChecked
            global = isGlobal.isChecked
            phone = phoneET.text.toString()
            address = addressET.text.toString()
            salesContact = salesContract.text.toString()
            accountNumber = accountNo.text.toString()
            // locationId is written only for non-global suppliers, so a global one keeps whatever
            // locationId the model already had. If navigationHelper is null, locationId becomes
            // null.
            if (!isGlobal.isChecked) {
                locationId = navigationHelper?.locationId
            }
        }

        // Both adding and editing go through this one call.
        SupplierAddEditRepository.addSupplier(supplier, object : ApiCallback<ResponseModel<GeneralResponseModel?>> {
            override fun onSuccess(response: ResponseModel<GeneralResponseModel?>) {
                showError(response.message)
                dismissLoading()
                // Only on success is the callback told and the screen closed; on failure the form
                // stays open with the message shown.
                if (response.isSuccess) {
                    callback?.onSupplierSaved()
                    goBack()
                    clearBackStack()
                }
            }

            override fun onError(error: ApiError?, message: String) {
                showError(message)
                dismissLoading()
            }
        })
    }

    lateinit var addUserBtn: Button
    lateinit var cancelBtn: Button
    lateinit var supplierName: EditText
    lateinit var addressET: EditText
    lateinit var phoneET: EditText
    lateinit var salesContract: EditText
    lateinit var accountNo: EditText
    lateinit var isGlobal: SwitchCompat
    lateinit var isTraceability: SwitchCompat

    override fun getLayoutResId(): Int {
        return R.layout.fragment_add_supplier
    }

    override fun setupListeners() {}

    companion object {
        /**
         * The bundle stays empty; the model and callback live only in fields, and a null model
         * means a new supplier.
         */
        fun newInstance(model: GetSupplierResponseItemModel?, callback: SupplierEditCallback): KLSupplierAddEditFragment {
            val bundle = Bundle()
            return KLSupplierAddEditFragment().apply {
                supplier = model
                arguments = bundle
                this.callback = callback
            }
        }
    }
}
