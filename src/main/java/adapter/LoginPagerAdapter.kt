/*
 * Supplies the login activity's two pages. Position 0 is a new KLLoginFragment and any other
 * position is a SignUpFragment whose callback starts the sign-up flow through a Navigator built on
 * the owning activity. Page titles use the same 0-versus-other split.
 */
package adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.settings.Navigator
import com.daldadex.component.fragment.kotlin.auth.KLLoginActivity
import com.daldadex.component.fragment.kotlin.auth.KLLoginFragment
import com.daldadex.component.fragment.kotlin.signup.SignUpFragment

/**
 * The login screen's two tabs: log in, and the first step of signing up.
 */
class LoginPagerAdapter(private val activity: KLLoginActivity, fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = 2

    override fun getItem(position: Int): Fragment =
        if (position == 0) KLLoginFragment() else SignUpFragment.newInstance { Navigator(activity).startSignUpFlow() }

    override fun getPageTitle(position: Int): CharSequence = if (position == 0) "Login" else "Sign Up"
}
