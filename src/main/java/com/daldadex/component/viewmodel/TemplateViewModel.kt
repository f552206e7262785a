/*
 * Mutable template record whose fields all start as null or false.
 */
package com.daldadex.component.viewmodel

class TemplateViewModel {
    var id: String? = null
    var name: String? = null
    var isResetable = false
    var fixedId: String? = null
    var isSelected = false
}
