/*
 * Shows the production logs for a location, filters them by the search text, adds a log through a
 * dialog and deletes one after confirmation. The base-class hooks bind the views, wire up the
 * keyboard listener and the add button, build the adapter over productionLogItems, then attach
 * that adapter and start the first fetch. setupObservers attaches whatever adapter setupListeners
 * has already created, so it relies on that hook having run first. Each successful save or delete
 * calls fetchProductionLogs again, which refills productionLogItems and notifies the adapter. An
 * adapter observer, registered only between onResume and onPause, then switches the empty-state
 * view to match.
 */
package com.daldadex.component.fragment.kotlin.wastage

import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daldadex.R
import com.daldadex.component.customview.DateTimeButtonSmall
import com.daldadex.component.customview.MontserratRegularEditText
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.component.viewmodel.ProductionLogItem
import com.daldadex.component.viewmodel.ProductionLogPost
import com.daldadex.component.viewmodel.ProductionLogResponse
import com.daldadex.component.viewmodel.WastageDishItem
import com.daldadex.customui.view.KLCustomUiFragment
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.WastageRepository
import com.toptoche.searchablespinnerlibrary.SearchableSpinner
import adapters.ProductionLogAdapter
import adapters.StyledArrayAdapter
import api.callback.ApiCallback
import app.settings.DialogHelper
import app.settings.PreferenceStore
import app.support.AppConfig
import app.support.CustomDataHolder
import app.support.DateFormatter
import listeners.CtatListener
import com.android.volley.VolleyError as ApiError
import java.util.Date

class KLProductionFragment : KLBaseFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var addProductionButton: Button;
    private lateinit var errorView: ConstraintLayout;
    private lateinit var searchEditText: EditText
    private lateinit var errorText: TextView;
    private lateinit var errorRefreshButton: Button;

    private var adapter: ProductionLogAdapter? = null
    /**
     * The one list instance handed to ProductionLogAdapter; fetches clear and refill it in place
     * and then notify, so the adapter never needs a new list.
     */
    private val productionLogItems = mutableListOf<ProductionLogItem>()
    /**
     * Held so onDestroyView can detach it from the activity, since the listener refers to this
     * view's add button.
     */
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onDestroyView() {
        // Detached before super so the listener added in setupViews does not outlive the views it
        // changes.
        KLCustomUiFragment.removeKeyboardVisibilityListener(activity, keyboardListener)
        super.onDestroyView()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_production_wastage
    }

    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler)
        addProductionButton = view.findViewById(R.id.add_production)
        errorView = view.findViewById(R.id.error_view)
        searchEditText = view.findViewById(R.id.fragment_food_search_edit_text)
        errorText = view.findViewById(R.id.error_text)
        errorRefreshButton = view.findViewById(R.id.error_refresh)
    }

    override fun setupViews() {
        errorRefreshButton.setOnClickListener { fetchProductionLogs() }
        // Hides the add button while the soft keyboard is open and shows it again once the
        // keyboard closes.
        keyboardListener = KLCustomUiFragment.addKeyboardVisibilityListener(requireActivity(), object : KLCustomUiFragment.KeyboardVisibilityListener {
            override fun onKeyboardVisibilityChanged(visible: Boolean) {
                if (visible) {
                    addProductionButton.visibility = View.GONE
                } else {
                    addProductionButton.visibility = View.VISIBLE
                }
            }
        })
        addProductionButton.setOnClickListener {
            // The dishes come from the CustomDataHolder singleton; with none loaded the user gets
            // a toast and no dialog, because the spinner would have nothing to offer.
            val list: List<WastageDishItem> = CustomDataHolder.getInstance().wastageItems;

            if (list.isEmpty()) {
                Toast.makeText(requireContext(), "No Dish item available", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showAddDialog()
        }
    }

    private fun showAddDialog() {
        // Returns quietly when the fragment is detached, so the requireActivity calls below do not
        // throw.
        if (activity == null)
            return;

        val activity = requireActivity();
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(null)
        // Not cancelable, so the dialog closes only through Cancel or after a save succeeds.
        builder.setCancelable(false)

        val layoutInflater = requireActivity().layoutInflater
        val dialogView = layoutInflater.inflate(R.layout.dialog_add_production_log, null)
        builder.setView(dialogView)
        // Created before the buttons are wired so the save handler can pass it to
        // saveProductionLog, which dismisses it only when the server reports success.
        val dialog = builder.create()

        val saveButton: Button = dialogView.findViewById(R.id.save_button)
        val cancelButton: Button = dialogView.findViewById(R.id.cancel_button)
        val quantityEditText: MontserratRegularEditText = dialogView.findViewById(R.id.quantity_et)
        val quantityTextView: TextView = dialogView.findViewById(R.id.quantity_tv)

        val dishSpinner: SearchableSpinner = dialogView.findViewById(R.id.dialog_item_spinner)
        val dateTimeButton: DateTimeButtonSmall = dialogView.findViewById(R.id.date_time_button)
        // Set up the searchable Spinner for the dish items
        val list = CustomDataHolder.getInstance().wastageItems;
        // Holder to store the selected item from spinner
        var selectedItem: WastageDishItem? = null;

        // Set up the ArrayAdapter for the Spinner
        val dishSpinnerAdapter = StyledArrayAdapter<WastageDishItem>(requireContext(), android.R.layout.simple_spinner_item, list);

        dishSpinner.setTitle("Search and Select Dish"); // Set the title
        dishSpinner.setPositiveButton("Close"); // Set the positive button text
        dishSpinner.adapter = dishSpinnerAdapter;
        // The position maps back into the same list the adapter was built from; selectedItem stays
        // null until a selection event fires, which the save check relies on.
        dishSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedItem = list[position];
                // A unit type of exactly GRAMS shows the weight label; any other value, null
                // included, shows the quantity label.
                quantityTextView.text = if (selectedItem?.unitType == "GRAMS") AppConfig.getWeightLabel() else AppConfig.getQuantityLabel();
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing here
            }
        }

        // Save button logic
        saveButton.setOnClickListener {
            // The text must parse as a Double, since it is converted to one below.
            var isValid = true;

            // Validate inputs
            if (selectedItem == null) {
                // The checks form an else-if chain, so a tap shows at most one toast, and the dish
                // check comes first.
                Toast.makeText(requireContext(), "Please select dish item", Toast.LENGTH_SHORT).show()
                isValid = false;
            } else if (quantityEditText.text.toString().toDoubleOrNull() == null) {
                // For example "12.5" passes, while "" or "12,5" gives null and lands here.
                Toast.makeText(requireContext(), "Please enter quantity", Toast.LENGTH_SHORT).show()
                isValid = false;
            }

            if (!isValid) {
                return@setOnClickListener;
            }

            // selectedItem is non-null at this point because of the check above. entryTime is the
            // moment of saving, productionDate is the date picked on the button, and both use the
            // ISO 8601 GMT format.
            val post = ProductionLogPost().apply {
                sku = selectedItem?.sku;
                name = selectedItem?.name;
                unitType = selectedItem?.unitType;
                unitValue = quantityEditText.text.toString().toDouble();
                dishId = selectedItem?.id;
                // The location comes from PreferenceStore here, while fetchProductionLogs asks for
                // logs with navigationHelper's locationId.
                locationId = PreferenceStore.fromContext(requireContext()).locationId;
                entryTime = DateFormatter.formatIso8601Gmt(Date());
                productionDate = DateFormatter.formatIso8601Gmt(dateTimeButton.selectedDateObj);
            };
            // The dialog goes along so it stays open on a failed save and the user can retry
            // without re-entering anything.
            saveProductionLog(post, dialog);
        }

        // Cancel button logic
        cancelButton.setOnClickListener { dialog.dismiss() }

        dialog.show();
    }


    override fun setupObservers() {
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        // If adapter is still null here, the RecyclerView is left without an adapter.
        recyclerView.adapter = adapter
        recyclerView.isNestedScrollingEnabled = false;

        // At first the list is empty, so this shows errorView and hides the list and search field;
        // fetchProductionLogs then hides errorView again while loading.
        updateEmptyState();
        fetchProductionLogs();
    }

    /**
     * Only onChanged is overridden, so only notifyDataSetChanged calls update the empty state;
     * ranged item notifications leave it as it is.
     */
    private val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            updateEmptyState()
        }
    }

    private fun updateEmptyState() {
        // Checks the full backing list, not the filtered view, and hides the search field whenever
        // it has no rows.
        if (productionLogItems.size == 0) {
            errorView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            searchEditText.visibility = View.GONE;
        } else {
            errorView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            searchEditText.visibility = View.VISIBLE;
        }
    }

    override fun onResume() {
        // Paired with onPause; adapter is null until setupListeners has created it, and in that
        // case nothing is registered.
        adapter?.registerAdapterDataObserver(adapterDataObserver)
        super.onResume()
    }

    override fun onPause() {
        // RecyclerView's observable throws IllegalStateException when the observer was never
        // registered, for example when adapter was null during onResume, so that case is caught
        // here.
        try {
            adapter?.unregisterAdapterDataObserver(adapterDataObserver)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        super.onPause()
    }

    override fun setupListeners() {
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each keystroke passes the text to the adapter's filter; the setText(null) in
                // fetchProductionLogs also comes through here with empty text.
                adapter?.filter?.filter(s)
            }

            override fun afterTextChanged(s: Editable) {
                // Do nothing
            }
        })

        // Item clicks do nothing; a delete request opens a confirm dialog whose Cancel listener is
        // empty, and only Delete calls deleteProductionLog.
        adapter = ProductionLogAdapter(productionLogItems, object : CtatListener<ProductionLogItem> {
            override fun onClick(item: ProductionLogItem) {
            }

            override fun onDeleteRequested(item: ProductionLogItem) {
                DialogHelper.showConfirmDialog(
                    activity,
                    "Are you sure you want to delete log for - " + item.name + "?",
                    "Confirm Delete",
                    "Cancel",
                    "Delete",
                    DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int -> },
                    DialogInterface.OnClickListener { dialogInterface: DialogInterface?, i: Int ->
                        deleteProductionLog(
                            item.id ?: ""
                        )
                    })
            }
        })
    }

    private fun fetchProductionLogs() {
        // Clears the search first so the new data is not filtered by old text.
        searchEditText.setText(null);
        errorView.visibility = View.GONE;
        showLoading("Fetching Production Logs..");

        WastageRepository.getProductionLogs(navigationHelper?.locationId, object : ApiCallback<ProductionLogResponse> {
            override fun onSuccess(response: ProductionLogResponse) {
                dismissLoading();
                // A non-200 status, missing data, or an empty list all show the same message and
                // return after productionLogItems is emptied.
                if (response.status != 200 || response.data == null || response.data!!.list == null || response.data!!.list!!.isEmpty()) {
                    errorView.visibility = View.VISIBLE;
                    errorText.setText("No production logs available");
                    // Clearing and notifying fires the observer, whose updateEmptyState hides the
                    // list and search field next to this message.
                    productionLogItems.clear()
                    adapter?.notifyDataSetChanged();
                    return;
                }

                productionLogItems.clear()
                // For example, 3 returned logs replace whatever rows were there, and the notify
                // below makes the observer show the list.
                productionLogItems.addAll(response.data!!.list!!);

                adapter?.notifyDataSetChanged(); //we need this to reload the adapter items;
            }

            // productionLogItems is left untouched, so earlier rows and the list's visibility stay
            // as they were while the error text shows.
            override fun onError(error: ApiError?, errMess: String) {
                dismissLoading()
                errorView.visibility = View.VISIBLE
                errorText.text = errMess
            }
        });
    }

    private fun saveProductionLog(post: ProductionLogPost, dialog: AlertDialog) {
        showLoading("Saving Production Log");

        WastageRepository.postAddProductionLog(post, object : ApiCallback<ResponseModel<GeneralResponseModel>> {
            override fun onSuccess(data: ResponseModel<GeneralResponseModel>) {
                dismissLoading()

                // On success the list reloads and the dialog closes; otherwise the server message,
                // or a generic fallback string, is toasted and the dialog stays open.
                if (data.isSuccess) {
                    fetchProductionLogs();
                    dialog.dismiss();
                } else {
                    // Skips the toast if the fragment has lost its context by the time the
                    // response arrives.
                    context?.let {
                        Toast.makeText(
                            it,
                            data.message ?: getString(R.string.something_went_wrong_message),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            // A network failure only toasts the message; the dialog stays open so the user can
            // save again.
            override fun onError(error: ApiError?, errMess: String) {
                dismissLoading()
                context?.let {
                    Toast.makeText(it, errMess, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Sends the delete for the given id; nothing is removed locally, since a successful reply
     * triggers a full reload instead.
     */
    private fun deleteProductionLog(id: String) {
        showLoading("Deleting Production Log");

        WastageRepository.deleteProductionLog(id, object : ApiCallback<ResponseModel<GeneralResponseModel>> {
            override fun onSuccess(data: ResponseModel<GeneralResponseModel>) {
                dismissLoading()

                if (data.isSuccess) {
                    fetchProductionLogs();
                } else {
                    context?.let {
                        Toast.makeText(
                            it,
                            data.message ?: getString(R.string.something_went_wrong_message),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            // A failed request shows the message and leaves the current list as it is.
            override fun onError(error: ApiError?, errMess: String) {
                dismissLoading()
                context?.let {
                    Toast.makeText(it, errMess, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

}
