/*
 * Lets checklist items of different kinds share one list. Each item reports its ViewType, which
 * callers use to choose the class to cast to.
 */
package app.survey

import types.ViewType

interface ViewItem {
    val viewType: ViewType
}
