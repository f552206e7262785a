/*
 * Creates a dish from a name field and a grid of allergen tiles the user toggles, and sends it to
 * the server as JSON. When the arguments hold a non-blank "id", setupListeners instead prefills
 * the name and allergen states from the cached dish that loadDishForEdit finds. The grid adapter,
 * the tile click handler and submitDish all work on allergenViewModels, which setupListeners
 * clears and refills in place. The isEmployee flag, read in setupViews and setupListeners, turns
 * off toggling and hides the add button, which leaves a read-only screen.
 */
package com.daldadex.component.fragment.kotlin.allergen

import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import api.callback.ApiCallback
import app.support.CustomDataHolder
import app.viewmapper.AllergenMapper
import adapters.CheckableAllergenAdapter
import com.daldadex.HomeActivity
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.customui.apiresponsemodels.AllergenResponseModel
import com.daldadex.customui.apiresponsemodels.DishesResponseModel
import com.daldadex.model.AllergenViewModel
import com.daldadex.repository.models.AllergenState
import com.daldadex.repository.models.DishesAddEditResponse
import com.daldadex.repository.restinterface.UserAPIRepository
import org.json.JSONException
import org.json.JSONObject
import com.android.volley.VolleyError as ApiError

open class KLAllergenAddDish : KLBaseFragment() {
    companion object FACTORY {
        fun newInstance(): KLAllergenAddDish = KLAllergenAddDish()
        /**
         * Stores id under the "id" key, which setupListeners and loadDishForEdit read, so a
         * non-blank id switches the screen to the prefill path.
         */
        fun newInstance(id: String?): KLAllergenAddDish {
            val fragment = KLAllergenAddDish()
            val args = Bundle()
            args.putString("id", id)
            fragment.arguments = args
            return fragment
        }
    }


    private lateinit var gridview: GridView
    lateinit var addDishButton: Button
    /**
     * This list is handed to the grid adapter in setupObservers; being a val, it is only cleared
     * and refilled, never replaced.
     */
    val allergenViewModels: MutableList<AllergenViewModel> = mutableListOf()
    private var gridAdapter: CheckableAllergenAdapter? = null

    lateinit var nameEditText: EditText
    lateinit var headingTextView : TextView
    lateinit var selectAllergenHeading : TextView
    private lateinit var isGlobalSwitch: SwitchCompat

    lateinit var copyButton: ImageView
    lateinit var deleteButton: ImageView

    private val allergenResponseModels: MutableList<AllergenResponseModel> = mutableListOf()
    /**
     * Set only by loadDishForEdit, so it stays null for a new dish or when the id lookup finds
     * nothing.
     */
    var dish: DishesResponseModel? = null
        private set
    /**
     * Stays false here; KLAllergenEditDish sets it from its arguments, and it has to be set before
     * setupViews and setupListeners run for the read-only mode to apply.
     */
    var isEmployee = false
    override fun getLayoutResId(): Int {
        return R.layout.fragment_allergen_add_dish
    }

    override fun bindViews(view: View) {
        gridview = view.findViewById(R.id.gridview)
        addDishButton = view.findViewById(R.id.btn_add_dish)
        nameEditText = view.findViewById(R.id.edit_text_name)
        headingTextView = view.findViewById(R.id.heading)
        selectAllergenHeading = view.findViewById(R.id.select_allergen)
        isGlobalSwitch = view.findViewById(R.id.is_global_switch)
        copyButton = view.findViewById(R.id.copy_button)
        deleteButton = view.findViewById(R.id.delete_button)
    }

    override fun setupObservers() {
        gridAdapter = CheckableAllergenAdapter(activity, allergenViewModels,1)
        gridview.adapter = gridAdapter
    }

    override fun setupViews() {
        // The flag is checked once, so for employees the toggle listener is never registered and
        // the grid stays display-only.
        if (!isEmployee) {
            // Tapping an allergen toggles it between enabled and disabled
            gridview.setOnItemClickListener { _, _, position, _ ->
                val viewModel = allergenViewModels[position]
                if (viewModel.isEnabled()) {
                    viewModel.state = AllergenState.DISABLED.value
                } else {
                    viewModel.state = AllergenState.ENABLED.value
                }

                // The state was changed on the shared view model, so the adapter only needs a
                // refresh to redraw the tile.
                gridAdapter?.notifyDataSetChanged()
            }
        }

        addDishButton.setOnClickListener {
            // Ignore clicks that come too soon after the previous one
            if (SystemClock.elapsedRealtime() - lastActionTime < debounceDelay) {
                return@setOnClickListener
            }else{
                // Disabling the button and stamping lastActionTime before submitting makes a
                // second tap within debounceDelay milliseconds return at the check above.
                addDishButton.isEnabled= false
                Log.d("CLICKED","Clicked")
                lastActionTime = SystemClock.elapsedRealtime()
                validateAndSubmit()
                addDishButton.isEnabled = true
            }

        }
    }

    override fun setupListeners() {
        addDishButton.text = "ADD DISH"
        val allergenMapper = AllergenMapper()

        // Edit mode needs both arguments and a non-blank id; loadAllergens(true) fills dish as a
        // side effect, which is why the name is set only after it.
        if (arguments != null && !requireArguments().getString("id").isBlankText()) {
            allergenResponseModels.clear()
            allergenResponseModels.addAll(loadAllergens(true))
            nameEditText.setText(dish?.name)
            allergenViewModels.clear()
            allergenViewModels.addAll(allergenMapper.toViewModels(allergenResponseModels))
        } else {
            // New dish: show all allergens, none selected
            allergenResponseModels.clear()
            allergenResponseModels.addAll(loadAllergens(false))
            allergenViewModels.clear()
            allergenViewModels.addAll(allergenMapper.toViewModels(allergenResponseModels))
            allergenViewModels.forEach {
                it.state = AllergenState.DISABLED.value

            }
        }


        if(isEmployee){

            addDishButton.visibility = View.GONE
        }
    }

    /**
     * Gives the cached full allergen list for a new dish, or the loaded dish's own allergens when
     * editing; a dish that is not found, or one with null allergens, yields an empty list.
     */
    fun loadAllergens(isEditMode: Boolean): List<AllergenResponseModel> {

        return if(!isEditMode){
            CustomDataHolder.getInstance().allergens
        }else{
            loadDishForEdit()
            if (dish == null) {
                ArrayList()
            } else {
                dish?.allergens ?: emptyList()
            }
        }
    }

    /**
     * requireArguments throws if the fragment has no arguments; when the id matches no cached
     * dish, this shows an error, pops the back stack and leaves dish null.
     */
    fun loadDishForEdit(){
        val dishId = requireArguments().getString("id")
        dishId?.let { id ->
            if (!id.isBlankText()) {
                dish = CustomDataHolder.getInstance().getDishById(id)
                if (dish == null) {
                    Log.d("EDITDISH","ERROR OCCURRED")
                    showError("Error occurred")
                    parentFragmentManager.popBackStack()
                }
            }
        }
    }


    /**
     * A blank name stops submission with a toast, and the toast appears only when the host is
     * HomeActivity.
     */
    fun validateAndSubmit() {

        goBack()
        if (nameEditText.text.toString().isBlankText()) {
            if (activity is HomeActivity) {
                (activity as HomeActivity).showShortToast("Please enter name for dish!")
            }

        } else {
            submitDish()

        }

    }

    /**
     * Builds the add request from the current name and the toggled allergen states, then posts it
     * for businessIdOrEmpty; both callbacks dismiss the loading indicator.
     */
    open fun submitDish() {
        showLoading("Loading..")
        val allergenResponseModels = AllergenMapper().toResponseModels(allergenViewModels)
        val dishName = nameEditText.text.toString()
        val dishJSONObj = JSONObject().apply {
            val allergenJsonMapper = AllergenMapper()
            try {
                putOpt("name", dishName)
                putOpt("allergens", allergenJsonMapper.toJsonArray(allergenResponseModels))
                putOpt("isGlobal", isGlobalSwitch.isChecked)
                // Only location-scoped dishes carry a locationId, and putOpt skips the key
                // entirely when locationId is null.
                if (!isGlobalSwitch.isChecked){
                    putOpt("locationId",navigationHelper?.locationId)
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }



        UserAPIRepository.postAddDish(businessIdOrEmpty, object : ApiCallback<DishesAddEditResponse> {
            override fun onSuccess(response: DishesAddEditResponse) {
                dismissLoading()
                // The code comparison ignores case; on "200" the back stack is cleared, the
                // allergen list screen reloads its dishes if an instance exists, and even a
                // success message goes through showError.
                if (response.code.equals("200", true)) {
                    clearBackStack()
                    if(KLAllergenFragment.getInstance() != null) {
                        KLAllergenFragment.getInstance()?.refreshDishes()
                    }
                    if (!response.message.isBlankText()){
                        showError(response.message)
                    }

                } else if(!response.message.isBlankText()){
                    showError(response.message)
                }
            }

            override fun onError(error: ApiError?, message: String) {
                dismissLoading()
                if(!message.isBlankText()){
                    showError(message)
                }
            }
        }, dishJSONObj)
    }




}
