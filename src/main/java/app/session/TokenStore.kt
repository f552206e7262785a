/*
 * Thin wrapper over SessionStore's shared instance, which each call fetches through
 * requireInstance.
 */
package app.session

import com.daldadex.repository.models.UserData

/**
 * The signed-in user's token and session, kept in SessionStore.
 */
class TokenStore {

    fun saveToken(token: String?) {
        // A null token is ignored, so the stored token stays.
        token?.let { SessionStore.requireInstance().updateToken(it) }
    }

    fun getSession(): UserData? = SessionStore.requireInstance().getUserData()

    /**
     * Throws when no user is stored; getSession is the nullable form.
     */
    fun getUser(): UserData = SessionStore.requireInstance().getUserData()!!

    fun clearUserData() {
        SessionStore.requireInstance().clearUser()
    }
}
