/*
 * Edits or displays an existing dish, reusing the add-dish fragment's views, allergen grid and
 * validation. The factory stores the dish id and an isEmployee flag, and bindViews loads the dish
 * and reads that flag before the inherited hooks use it. setupObservers switches employees to a
 * read-only layout. Non-employees can save changes through an overriding submitDish, delete the
 * dish after confirming, or copy it into a new add-dish screen prefilled from it.
 */
package com.daldadex.component.fragment.kotlin.allergen

import android.os.Bundle
import android.view.View
import android.widget.TextView
import api.callback.ApiCallback
import app.settings.DialogHelper
import app.viewmapper.AllergenMapper
import com.daldadex.R
import com.daldadex.repository.models.DishesAddEditResponse
import com.daldadex.repository.restinterface.UserAPIRepository
import org.json.JSONException
import org.json.JSONObject
import com.android.volley.VolleyError as ApiError

class KLAllergenEditDish : KLAllergenAddDish() {

    companion object FACTORY2 {

        fun newInstance(id: String?,isEmployee : Boolean): KLAllergenEditDish {
            val fragment = KLAllergenEditDish()
            val args = Bundle()
            args.putString("id", id)
            args.putBoolean("isEmployee", isEmployee)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var viewDishName : TextView
    override fun bindViews(view: View) {
        super.bindViews(view)
            deleteButton.visibility = View.VISIBLE
            copyButton.visibility = View.VISIBLE
        viewDishName= view.findViewById(R.id.dish_name)
        // Loading here makes dish available to the copy and delete handlers; setupListeners loads
        // it again through loadAllergens(true) because the id argument is non-blank.
        loadDishForEdit()
        // Must be set before the inherited setupViews and setupListeners read it, or employees
        // would get the editable screen.
        isEmployee = requireArguments().getBoolean("isEmployee")



    }

    override fun setupObservers() {
        super.setupObservers()
        // Employees only get a read-only view of the dish
        if(isEmployee){
            headingTextView.text = "View dish"
            deleteButton.visibility = View.INVISIBLE
            copyButton.visibility = View.INVISIBLE
            addDishButton.visibility = View.GONE
            nameEditText.visibility = View.GONE
            viewDishName.visibility = View.VISIBLE
            // Copies the name field's current text, so the label shows only what nameEditText
            // holds at the moment this runs.
            viewDishName.text = nameEditText.text
            selectAllergenHeading.visibility = View.GONE

        }else{
            headingTextView.text = "Edit dish"
        }
    }

    override fun setupViews() {
        super.setupViews()
        deleteButton.setOnClickListener {
            showDeleteConfirmation()
        }

        copyButton.setOnClickListener {
            // The copy passes the same id to the parent class, which prefills the name and
            // allergens, but the parent's submitDish sends no dish id in its body.
            navigateToFragment(
                KLAllergenAddDish.newInstance(
                    dish?.id,
                ),
                "Add dish"
            )
        }
    }

    override fun setupListeners() {
        // super sets the label to "ADD DISH", so the text must be overridden after that call to
        // read "SAVE DISH".
        super.setupListeners()
        addDishButton.text = "SAVE DISH"
    }


    fun showDeleteConfirmation() {
        // The first click handler does nothing; only the second one calls deleteDish.
        DialogHelper.showConfirmDialog(context,"Confirm Delete","Are you sure ?","No","Yes",{dialog, _ ->

        },{dialog, _ ->
            deleteDish()
        })

    }

    /**
     * Passes the dish id as the first argument to deleteDish and also in the JSON body, where
     * putOpt leaves out "id" when dish is null; a "200" code clears the back stack and refreshes
     * the dish list.
     */
    fun deleteDish() {
        showLoading("Loading..")
        val dishName = nameEditText.text.toString()
        val dishId = dish?.id
        val dishJSONObj = JSONObject().apply {
            try {
                putOpt("id", dishId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }



        UserAPIRepository.deleteDish(dishId, object : ApiCallback<DishesAddEditResponse> {
            override fun onSuccess(response: DishesAddEditResponse) {
                dismissLoading()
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

    /**
     * Unlike the parent, the body carries the dish's "_id" and leaves out isGlobal and locationId,
     * yet it goes through the same postAddDish call with identical response handling.
     */
    override fun submitDish() {
        showLoading("Loading..")
        val allergenResponseModels = AllergenMapper().toResponseModels(allergenViewModels)
        val dishName = nameEditText.text.toString()

        val id = dish?.id
        val dishJSONObj = JSONObject().apply {
            val allergenJsonMapper = AllergenMapper()
            try {
                putOpt("_id", id)
                putOpt("name", dishName)
                putOpt("allergens", allergenJsonMapper.toJsonArray(allergenResponseModels))

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }



        UserAPIRepository.postAddDish(businessIdOrEmpty, object : ApiCallback<DishesAddEditResponse> {
            override fun onSuccess(response: DishesAddEditResponse) {
                dismissLoading()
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
