package com.daldadex.passcodelock

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import app.support.CustomDataHolder
import com.daldadex.R

/**
 * PIN entry screen: the on-screen keypad writes digits into the passcode field, and once
 * PASSCODE_LENGTH digits are in, the subclass checks them in verifyPasscode(). The layout from
 * getLayoutId() must hold passcode_edit_text, passcode_button_0..9 and passcode_button_delete.
 */
abstract class AbstractPasscodeKeyboardActivity : AppCompatActivity() {

    /**
     * The app's shared holder; templates loaded here are the ones the other screens read.
     */
    val keyboard: CustomDataHolder = CustomDataHolder.getInstance()

    private lateinit var passcodeField: EditText
    private val fingerprint: FingerprintManagerCompat by lazy { FingerprintManagerCompat.from(this) }
    private var cancellationSignal: CancellationSignal? = null

    abstract fun verifyPasscode()
    abstract fun getLayoutId(): Int
    abstract fun onKeyboardShown()
    abstract fun onKeyboardHidden()
    abstract fun onPasscodeReset()
    abstract fun loadCustomTemplates()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        passcodeField = findViewById(R.id.passcode_edit_text)
        DIGIT_BUTTON_IDS.forEachIndexed { digit, id ->
            findViewById<View>(id).setOnClickListener { onDigitClicked(digit) }
        }
        findViewById<View>(R.id.passcode_button_delete).setOnClickListener { onDeleteClicked() }
        // Templates are fetched while the user types, so they are ready once the user is switched.
        loadCustomTemplates()
    }

    override fun onResume() {
        super.onResume()
        onKeyboardShown()
    }

    /**
     * Stops any fingerprint request started by the subclass.
     */
    override fun onPause() {
        super.onPause()
        cancellationSignal?.cancel()
        cancellationSignal = null
        onKeyboardHidden()
    }

    /**
     * On a device without fingerprint hardware isHardwareDetected is false, so the subclass never
     * starts a fingerprint request.
     */
    fun fingerprintManager(): FingerprintManagerCompat = fingerprint

    fun bindCancellationSignal(signal: CancellationSignal) {
        cancellationSignal = signal
    }

    fun passcodeEditText(): EditText = passcodeField

    /**
     * Reports success to the caller (startActivityForResult, request 111) and closes the screen.
     */
    fun onPasscodeMatched() {
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Only tells the user; counting attempts and clearing the field are left to the subclass.
     */
    fun onPasscodeFailed() {
        Toast.makeText(this, "Wrong passcode, please try again", Toast.LENGTH_SHORT).show()
    }

    private fun onDigitClicked(digit: Int) {
        val current = passcodeField.text.toString()
        if (current.length >= PASSCODE_LENGTH) return
        val entered = current + digit
        passcodeField.setText(entered)
        if (entered.length == PASSCODE_LENGTH) {
            verifyPasscode()
        }
    }

    private fun onDeleteClicked() {
        val current = passcodeField.text.toString()
        if (current.isEmpty()) return
        passcodeField.setText(current.substring(0, current.length - 1))
        if (current.length == 1) {
            onPasscodeReset()
        }
    }

    companion object {
        const val PASSCODE_LENGTH = 4

        private val DIGIT_BUTTON_IDS = intArrayOf(
            R.id.passcode_button_0, R.id.passcode_button_1, R.id.passcode_button_2,
            R.id.passcode_button_3, R.id.passcode_button_4, R.id.passcode_button_5,
            R.id.passcode_button_6, R.id.passcode_button_7, R.id.passcode_button_8,
            R.id.passcode_button_9
        )
    }
}
