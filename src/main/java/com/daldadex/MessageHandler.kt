package com.daldadex

import android.os.Handler
import android.os.Message

/**
 * The no-argument Handler needs a Looper on the creating thread, and every message it receives is
 * ignored.
 */
class MessageHandler : Handler() {

    override fun handleMessage(inputMessage: Message) {
        // Incoming messages are not handled.
    }
}
