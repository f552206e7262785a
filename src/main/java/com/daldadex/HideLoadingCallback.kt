/*
 * Wraps a call to reloadContentFromListener(false) so it can be passed as a no-argument function.
 */
package com.daldadex

class HideLoadingCallback(private val activity: HomeActivity): () -> Unit {
    fun hideLoading() {
        activity.reloadContentFromListener(false)
    }

    override fun invoke() {
        this.hideLoading()
    }
}
