package com.daldadex.customui.apiresponsemodels

import com.google.gson.annotations.SerializedName as c_2
import com.daldadex.component.viewmodel.TempConfig
import com.daldadex.component.viewmodel.WastageDishItem
import com.daldadex.component.viewmodel.WeightConfig
import notification.NotificationConfigModel

class CustomTemplateResponse() {
    @c_2("success")
    var isSuccess: Boolean = false

    /**
     * This is a read-only alias of isSuccess and always mirrors it.
     */
    val success: Boolean
        get() = isSuccess

    @c_2("status")
    var status: Int = 0

    /**
     * timeOutMessage and timeOut have no c_2 key, unlike the other fields.
     */
    var timeOutMessage: String? = null

    var timeOut: Int = 0

    @c_2("message")
    var message: String? = null

    @c_2("dishes")
    var dishesResponseModels: List<DishesResponseModel>? = null

    /**
     * This is non-null and starts empty, so callers need no null check, unlike the dish list.
     */
    @c_2("data")
    var templateResponseModelList: List<TemplateResponseModel> = emptyList()

    @c_2("foodCheckItems")
    var foodCheckItemResponseModels: List<FoodCheckItemResponseModel>? = null

    @c_2("dateNotificationConfig")
    var dateNotificationResponseModels : List<DateNotificationConfigModel>? = null

    @c_2("notificationConfig")
    var notificationResponseModels : List<NotificationConfigModel>? = null

    @c_2("tempConfig")
    var tempConfig : TempConfig? = null

    // Never returns null; a missing list reads as a new empty one
    @c_2("wastage")
    var wastageDishItems: List<WastageDishItem>? = null
        get() = field ?: ArrayList()

    /**
     * This is non-null and defaults to an empty list.
     */
    @c_2("suppliers")
    var supplierModels: List<SupplierResponseModel> = emptyList()

    @c_2("isCustomFoodFilteringEnabled")
    var isCustomFoodFilteringEnabled = false

    @c_2("weightConfig")
    var weightConfig:WeightConfig? = null

    /**
     * Only four fields are printed; dishes, suppliers, configs and the other lists are left out.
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
