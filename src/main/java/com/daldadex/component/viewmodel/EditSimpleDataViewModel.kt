/*
 * Holds the editable text of a simple data entry and builds a SimpleDataItem request from it. It
 * also keeps info items converted from InfoResponseModel objects, and as a ViewItem it reports
 * ViewType.SIMPLE.
 */
package com.daldadex.component.viewmodel

import types.ViewType
import app.survey.InfoItem
import app.survey.ViewItem
import com.daldadex.customui.apiresponsemodels.InfoResponseModel
import com.daldadex.repository.requestmodels.SimpleDataItem
import java.io.Serializable

class EditSimpleDataViewModel : ViewItem, Serializable {

    var label: String? = null
    var detergentsRequired: String? = null
    var cleaningInstruments: String? = null
    var protectionMethods: String? = null
    var description: String? = null
    var id: String? = null
    private var infoItems: MutableList<InfoItem>? = null
    /**
     * Stays null until setInfo is first called. After that it is always a list, possibly empty.
     */
    val info: List<InfoItem>?
        get() = infoItems

    val requestModel: SimpleDataItem
        get() {
            val simpleRequestModel = SimpleDataItem()
            simpleRequestModel.cleaningInstruments = cleaningInstruments
            simpleRequestModel.protectionMethods = protectionMethods
            simpleRequestModel.detergentsRequired = detergentsRequired
            // label is sent as the request's name. The info items are not copied into the request.
            simpleRequestModel.name = label
            simpleRequestModel.description = description
            simpleRequestModel._id = id
            return simpleRequestModel

        }

    fun setInfo(infoResponseModelList: List<InfoResponseModel>?) {
        // Each call replaces the list with a fresh one, so earlier items are dropped. A null or
        // empty input leaves the list empty.
        infoItems = ArrayList()
        if (infoResponseModelList != null && !infoResponseModelList.isEmpty()) {
            for (infoResponseModel in infoResponseModelList) {
                val infoItem = InfoItem()
                infoItem.title = infoResponseModel.getTitle()
                infoItem.description = infoResponseModel.getDesc()
                infoItems!!.add(infoItem)
            }
        }
    }

    override val viewType: ViewType
        get() = ViewType.SIMPLE
}
