/*
 * Activity that only shows the activity_pass_code layout; it has no logic of its own.
 */
package com.daldadex.passcodelock

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.daldadex.R

class PassCodeActivity : AppCompatActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pass_code)
    }
}
