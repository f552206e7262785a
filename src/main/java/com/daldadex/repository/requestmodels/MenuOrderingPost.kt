/*
 * Wraps a list of menu entries under a single data field.
 */
package com.daldadex.repository.requestmodels

data class MenuOrderingPost(
        val data: List<MenuOrder>
)
