package com.daldadex.component.viewmodel

/**
 * One fridge or freezer entered during sign-up; only its name is kept.
 */
class FridgeFreezerViewModel {
    var name: String = ""
}
