/*
 * Holds a nullable business id, url, type, name and _id for one document.
 */
package com.daldadex.repository.requestmodels

public class DocumentUploadRequestModel {

    var businessId : String? = null
    var url : String? = null
    var type : String? = null
    var name : String? = null
    var _id : String? = null


    /**
     * Only business id, url and type are printed; name and _id are left out.
     */
    override fun toString(): String {
        return "DocumentUploadRequestModel{" +
                "businessId='" + businessId + '\'' +
                ", url='" + url + '\'' +
                ", type='" + type + '\'' +
                '}'
    }
}
