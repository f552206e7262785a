/*
 * Handles the Play Store install-referrer broadcast. When the action matches and the extras carry
 * a non-blank referral_code, it logs the code and stores it in PreferenceStore.
 */
package com.daldadex.component.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import app.settings.PreferenceStore

class InstallDataReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != null && intent.action == "com.android.vending.INSTALL_REFERRER") {
            val bundle = intent.extras
            if (bundle != null) {
                val referralCode: String = bundle.getString("referral_code") ?: ""
                // A missing key and an empty or whitespace-only value both become blank here, so
                // nothing is written in those cases.
                if(!referralCode.isBlank()){
                    Log.e("REFERRAL", "Referal Code Is: $referralCode")
                    PreferenceStore.fromContext(context).referralCode = referralCode
                }
            }
        }
    }
}
