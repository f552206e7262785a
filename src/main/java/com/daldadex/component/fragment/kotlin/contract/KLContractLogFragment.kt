/*
 * Lists the contracts for the stored location, shows an empty-state layout when there are none,
 * and opens add or edit screens for contracts. setupListeners reads the admin flag, starts
 * fetchContracts and builds the adapter on the contracts list; the fetch callback refills that
 * list and contractTypes in place. Each add or edit screen receives a copy of contractTypes. The
 * add button starts invisible and is shown only for admins once a response carries contract types.
 */
package com.daldadex.component.fragment.kotlin.contract

import adapters.ContractsAdapter
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.callback.ApiCallback
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.component.viewmodel.ContractsViewModel
import com.daldadex.repository.responsemodels.ContractsListResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.MiscRepository
import listeners.ContractActionListener
import com.android.volley.VolleyError as ApiError
import app.session.TokenStore
import app.settings.PreferenceStore

class KLContractLogFragment : KLBaseFragment() {
    private lateinit var recyclerView: RecyclerView
    private var contracts: MutableList<ContractsViewModel> = ArrayList()
    private var adapter: ContractsAdapter? = null
    /**
     * Created in init, so the add click handler and the fetch callback can use it before any
     * response arrives.
     */
    private lateinit var contractTypes: MutableList<String>
    private lateinit var noTemplateLayout: RelativeLayout
    private lateinit var addNewButton: Button
    private var isAdmin = false

    override fun getLayoutResId(): Int = R.layout.fragment_contract_log

    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler_view)
        noTemplateLayout = view.findViewById(R.id.relative_layout_no_contract)
        addNewButton = view.findViewById(R.id.btn_add_new_contract)
        // Hidden until fetchContracts sees an admin user and a non-null contract type list.
        addNewButton.visibility = View.INVISIBLE
    }

    override fun setupViews() {
        addNewButton.setOnClickListener {
            val fragment =
                KLContractAddOrEditFragment.newInstance(ArrayList(contractTypes), null)
            navigateToFragment(fragment, "contractAdd")
        }
    }

    override fun setupListeners() {
        val layoutManager =
            LinearLayoutManager(context)
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setNestedScrollingEnabled(false)

        contracts = mutableListOf()
        // Read before fetchContracts starts, so its callback sees the admin flag when deciding on
        // the add button.
        isAdmin = TokenStore().getUser().isAdmin

        // The fetch starts before the adapter exists; its callback uses adapter?. and fills the
        // same contracts list the adapter is then built on.
        fetchContracts()

        adapter = ContractsAdapter(
            contracts,
            object : ContractActionListener<ContractsViewModel> {
                override fun onItemSelected(item: Int) {
                    // item here is a row position, not a contract.
                    recyclerView.scrollToPosition(item)
                }

                override fun onEditClick(item: ContractsViewModel) {
                    val fragment: KLBaseFragment =
                        KLContractAddOrEditFragment.newInstance(ArrayList(contractTypes), item)
                    navigateToFragment(fragment, "contractEdit")
                }
            },
            isAdmin
        )

        recyclerView.setAdapter(adapter)
    }

    override fun setupObservers() {
        // No ViewModel observers used in this screen.
    }

    fun fetchContracts() {
        // Returns without fetching when the fragment has no context, since requireActivity below
        // would throw.
        if (context == null) return
        showLoading("Fetching...")

        MiscRepository.getContracts(
            PreferenceStore.fromContext(requireActivity()).locationId,
            object : ApiCallback<ResponseModel<ContractsListResponseModel>> {
                override fun onSuccess(response: ResponseModel<ContractsListResponseModel>) {
                    if (response.isSuccess) {
                        val fetchedContracts: List<ContractsViewModel>? = response.data.contracts
                        // A null or empty list leaves the previous contracts in place; for
                        // example, an empty response after three rows keeps those three rows
                        // shown.
                        if (fetchedContracts != null && fetchedContracts.isNotEmpty()) {
                        contracts.clear()
                            contracts.addAll(fetchedContracts)
                            adapter?.notifyDataSetChanged()
                        }

                        // A non-null type list replaces the old one even when empty, and only then
                        // can the add button appear.
                        if (response.data.contractType != null) {
                            contractTypes.clear()
                            contractTypes.addAll(response.data.contractType!!)

                            if (isAdmin) {
                                addNewButton.setVisibility(View.VISIBLE)
                            }
                        }
                    }

                    dismissLoading()

                    // Decided from the list after the update, so a first load with no contracts
                    // shows the empty-state layout.
                    if (contracts.isEmpty()) {
                        noTemplateLayout.setVisibility(View.VISIBLE)
                        recyclerView.setVisibility(View.GONE)
                    } else {
                        noTemplateLayout.setVisibility(View.GONE)
                        recyclerView.setVisibility(View.VISIBLE)
                    }
                }

                override fun onError(error: ApiError?, message: String) {
                    showError(message)
                    // On error the list is unchanged, so the same toggle keeps showing whatever
                    // rows were already loaded.
                    if (contracts.isEmpty()) {
                        noTemplateLayout.setVisibility(View.VISIBLE)
                        recyclerView.setVisibility(View.GONE)
                    } else {
                        noTemplateLayout.setVisibility(View.GONE)
                        recyclerView.setVisibility(View.VISIBLE)
                    }
                    dismissLoading()
                }
            })
    }

    override fun onDestroyView() {
        // Cleared only if this is still the registered instance, so a newer one stays reachable.
        if (currentInstance === this) currentInstance = null
        super.onDestroyView()
    }

    companion object {
        private var currentInstance: KLContractLogFragment? = null

        fun getInstance(): KLContractLogFragment? {
            return currentInstance
        }
    }
    /**
     * Runs after the property initializers above, registering this instance and giving
     * contractTypes its list.
     */
    init {
        currentInstance = this
        contractTypes = ArrayList()
    }
}
