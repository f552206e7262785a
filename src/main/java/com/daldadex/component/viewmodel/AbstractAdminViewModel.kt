/*
 * Integer codes that an implementer reports through its type property.
 */
package com.daldadex.component.viewmodel

const val GRID_TYPE = 0

const val LIST_LOG_TYPE = 1

const val LIST_HEADING_TYPE = 2

interface AbstractAdminViewModel {
    val type: Int
}
