/*
 * Holds the loaded custom template and menu in one process-wide instance so screens can share them
 * without reloading. Lookups scan the template's lists, comparing ids case-insensitively, and
 * return null when no template is loaded or nothing matches. The setters write into the current
 * template and do nothing when none is loaded. clear resets only the template and menu;
 * SessionManager calls it on logout.
 */
package app.support

import com.daldadex.component.viewmodel.WastageDishItem
import com.daldadex.customui.apiresponsemodels.AllergenResponseModel
import com.daldadex.customui.apiresponsemodels.CustomMenuResponse
import com.daldadex.customui.apiresponsemodels.CustomTemplateResponse
import com.daldadex.customui.apiresponsemodels.DishesResponseModel
import com.daldadex.customui.apiresponsemodels.FoodCheckItemResponseModel
import com.daldadex.customui.apiresponsemodels.TemplateResponseModel

class CustomDataHolder {

    var customTemplate: CustomTemplateResponse? = null
    var customMenu: CustomMenuResponse? = null
    /**
     * Not reset by clear, so the allergen list survives a logout.
     */
    var allergens: List<AllergenResponseModel> = emptyList()
    var wastageItems: List<WastageDishItem> = emptyList()

    /**
     * This is a linear scan in which the first matching id wins, so "AB" finds an item whose id is
     * "ab".
     */
    fun getTemplateById(templateId: String): TemplateResponseModel? {
        val all = customTemplate?.templateResponseModelList
        if (all != null) {
            for (item in all) {
                if (item.id.equals(templateId, ignoreCase = true)) return item
            }
        }
        return null
    }

    fun getDishById(dishId: String): DishesResponseModel? {
        customTemplate?.let { template ->
            for (item in template.dishesResponseModels ?: emptyList()) {
                if (item.id.equals(dishId, ignoreCase = true)) return item
            }
        }
        return null
    }

    fun setFoodCheckItems(items: List<FoodCheckItemResponseModel>) {
        // This is dropped silently if no template has been loaded yet.
        customTemplate?.let { it.foodCheckItemResponseModels = items }
    }

    fun setWastageDishItems(dishes: List<WastageDishItem>?) {
        customTemplate?.let { it.wastageDishItems = dishes }
    }

    fun clear() {
        customTemplate = null
        customMenu = null
    }

    companion object {
        private val INSTANCE = CustomDataHolder()

        fun getInstance(): CustomDataHolder = INSTANCE
    }
}
