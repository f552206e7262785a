/*
 * Plain holder for a document's name, id, url, type, owning business id and creation time.
 */
package com.daldadex.repository.models

class DocumentModel {
    var name: String? = null
    var _id: String? = null
    var url: String? = null
    var type: String? = null
    var businessId: String? = null
    var createdAt: String? = null
}
