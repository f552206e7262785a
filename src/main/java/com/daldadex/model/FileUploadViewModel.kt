/*
 * Mutable record for one file upload: name, url, path and the local file, a progress number, and
 * state and type codes taken from the companion constants.
 */
package com.daldadex.model

import java.io.File

class FileUploadViewModel {
    var name: String? = null
    var url: String? = null
    var path: String? = null
    var type = 0
    var progress = 0
    var state = 0
    var file: File? = null


    companion object {
        const val STATE_UPLOADING = 22
        const val STATE_FINISHED = 55
        const val STATE_DELETED = 66
        const val STATE_ERROR = 33
        const val STATE_QUEUED = 44

        const val TYPE_CAMERA = 1
        const val TYPE_GALLERY = 2
        const val TYPE_DOCUMENT = 3
    }
}
