/*
 * Saves, lists and removes documents through static calls that each build a new ApiClient and
 * report the parsed reply to the given callback.
 */
package com.daldadex.repository.restinterface;

import com.google.gson.reflect.TypeToken;
import com.daldadex.repository.models.DocumentModel;
import com.daldadex.repository.requestmodels.DocumentUploadRequestModel;
import com.daldadex.repository.responsemodels.DocumentResponseModel;
import com.daldadex.repository.responsemodels.GeneralResponseModel;
import com.daldadex.repository.responsemodels.ResponseModel;

import api.callback.ApiCallback;
import api.callback.ApiClient;

public class DocumentUploadRepository {

    public static void postDocument(DocumentUploadRequestModel documentUploadRequestModel, ApiCallback<ResponseModel<GeneralResponseModel>> callback) {

        new ApiClient().postWithType(callback, "/api/settings/savedocument", new TypeToken<ResponseModel<GeneralResponseModel>>(){
        }.getType(), ApiClient.toJsonObject(documentUploadRequestModel));
    }
    
    public static void getDocument(ApiCallback<DocumentResponseModel> callback){
        // The reply type has no type arguments, so a plain Class is enough here instead of a
        // TypeToken.
        new ApiClient().getTyped(callback, "/api/settings/documents", DocumentResponseModel.class);
    }

    public static void postDeleteDocument(DocumentModel documentModel, ApiCallback<ResponseModel<GeneralResponseModel>> callback){

        // Removal is a POST of the whole document model serialised to JSON, not a DELETE request.
        new ApiClient().postWithType(callback, "/api/settings/removedoc", new TypeToken<ResponseModel<GeneralResponseModel>>(){
        }.getType(), ApiClient.toJsonObject(documentModel));

    }

}
