/*
 * Carries one template fetch result as a mutable bean whose fields Gson fills through their
 * SerializedName keys. The no-argument constructor lets each field keep its default when its key
 * is absent. Lists of dishes, templates, food checks, notification configs, suppliers and wastage
 * sit beside scalar flags and configs. Callers read the fields directly, and nothing here checks
 * or links them.
 */
package com.daldadex.customui.apiresponsemodels

import com.google.gson.annotations.SerializedName
import com.daldadex.component.viewmodel.TempConfig
import com.daldadex.component.viewmodel.WastageDishItem
import com.daldadex.component.viewmodel.WeightConfig
import notification.NotificationConfigModel

class CustomTemplateResponse() {
    @SerializedName("success")
    var isSuccess: Boolean = false

    /**
     * Read-only alias of isSuccess, so both names always report the same value.
     */
    val success: Boolean
        get() = isSuccess

    @SerializedName("status")
    var status: Int = 0

    /**
     * timeOutMessage and timeOut have no SerializedName key, unlike the other fields.
     */
    var timeOutMessage: String? = null

    var timeOut: Int = 0

    @SerializedName("message")
    var message: String? = null

    @SerializedName("dishes")
    var dishesResponseModels: List<DishesResponseModel>? = null

    /**
     * Starts as an empty list, unlike the nullable lists around it.
     */
    @SerializedName("data")
    var templateResponseModelList: List<TemplateResponseModel> = emptyList()

    @SerializedName("foodCheckItems")
    var foodCheckItemResponseModels: List<FoodCheckItemResponseModel>? = null

    @SerializedName("dateNotificationConfig")
    var dateNotificationResponseModels : List<DateNotificationConfigModel>? = null

    @SerializedName("notificationConfig")
    var notificationResponseModels : List<NotificationConfigModel>? = null

    @SerializedName("tempConfig")
    var tempConfig : TempConfig? = null

    // Never returns null; a missing list reads as a new empty one
    @SerializedName("wastage")
    var wastageDishItems: List<WastageDishItem>? = null
        get() = field ?: ArrayList()

    @SerializedName("suppliers")
    var supplierModels: List<SupplierResponseModel> = emptyList()

    @SerializedName("isCustomFoodFilteringEnabled")
    var isCustomFoodFilteringEnabled = false

    @SerializedName("weightConfig")
    var weightConfig:WeightConfig? = null

    /**
     * Prints only success, status, message and the template list, leaving every other field out.
     */
    override fun toString(): String {
        return "CustomTemplateResponse{" +
                "success=" + isSuccess +
                ", status=" + status +
                ", message='" + message + '\'' +
                ", templateResponseModelList=" + templateResponseModelList +
                '}'
    }
}
