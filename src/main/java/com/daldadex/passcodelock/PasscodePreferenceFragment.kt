/*
 * Handles clicks and value changes on passcode settings by matching each preference's key against
 * string resources. A click on the change-passcode entry starts the passcode management activity
 * for a result. A toggle change whose new value equals the switch's current state is accepted at
 * once; any other toggle change is decided by confirmPasscodeToggle. For any other key both
 * listeners return false, so the click counts as unhandled and a changed value is not stored.
 */
package com.daldadex.passcodelock

import android.content.Intent
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.SwitchPreference
import com.daldadex.R

class PasscodePreferenceFragment : PreferenceFragment(), Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    /**
     * Must hold the toggle's SwitchPreference before a toggle change arrives, because
     * onPreferenceChange casts it and dereferences it with !!.
     */
    var passcodeTogglePreference: Preference? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        return when (preference.key ?: "") {
            getString(R.string.pref_key_change_passcode) -> {
                openChangePasscodeScreen()
            }
            else -> false
        }
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        when (preference.key ?: "") {
            getString(R.string.pref_key_passcode_toggle) -> {
                // The toggle must deliver a Boolean, or this cast throws ClassCastException.
                val shouldEnablePasscode = newValue as Boolean
                val passcodeEnabled = (passcodeTogglePreference as SwitchPreference?)!!.isChecked

                if (shouldEnablePasscode == passcodeEnabled) {
                    // Preference hasn't changed, no need to do anything
                    return true
                }

                return confirmPasscodeToggle()
            }
            else -> return false
        }
    }

    /**
     * Returns true every time, so every toggle change to a new state is accepted and stored.
     */
    fun confirmPasscodeToggle(): Boolean {
        return true
    }

    fun openChangePasscodeScreen(): Boolean {
        val intent = Intent(activity, PasscodeManagePasswordActivity::class.java)
        intent.putExtra("type", 2)
        intent.putExtra("message", getString(R.string.passcode_enter_old_passcode))
        startActivityForResult(intent, 2)
        return true
    }

    companion object
}
