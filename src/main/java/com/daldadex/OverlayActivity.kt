/*
 * Full-screen host that shows the terms or privacy page picked by the flow extra and closes on the
 * close button or back. showFragment either stacks a fragment or clears the back stack and
 * replaces the current one, then runs the transaction at once.
 */
package com.daldadex

import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import com.daldadex.component.fragment.kotlin.KLPrivacyFragment
import com.daldadex.component.fragment.kotlin.base.KLBaseActivity
import com.daldadex.component.fragment.kotlin.misc.KLTermsFragment

class OverlayActivity: KLBaseActivity() {

    lateinit var closeButton: AppCompatImageView

    private fun onCloseClicked(view: View) {
        onBackPressed()
    }

    override fun getLayoutResId(): Int { return R.layout.activity_overlay }

    override fun findViews() {
        closeButton = findViewById(R.id.close)
        closeButton.setOnClickListener { view -> onCloseClicked(view) }
        val flow = intent.getStringExtra("flow")
        // Both pages use the tag terms; a null flow finishes the activity, and any other value
        // leaves the container empty.
        when(flow) {
            "term" -> showFragment(KLTermsFragment(), "terms", false)
            "privacy" -> showFragment(KLPrivacyFragment(), "terms", false)
            null -> finish()
        }
    }

    override fun setupToolbar() {
    }

    override fun loadData() {
    }

    override fun startFlow() {
    }

    fun showFragment(fragment: Fragment?, tag: String?, replace: Boolean) {
        if(isFinishing || isDestroyed)
            return

        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        if (replace) {
            transaction.add(R.id.container, fragment!!, tag)
            transaction.addToBackStack(tag)
        } else {
            // Pops every back stack entry one at a time so the replacement starts from an empty
            // stack; a failed pop shows a toast and the loop goes on.
            val count = fm.backStackEntryCount
            for (i in 0 until count) {
                if(isFinishing || isDestroyed) continue
                try { fm.popBackStackImmediate() } catch (e: Exception) {
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
                }
            }
            transaction.replace(R.id.container, fragment!!, tag)
        }
        transaction.commit()
        fm.executePendingTransactions()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
