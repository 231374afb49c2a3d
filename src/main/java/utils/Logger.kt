package utils

import android.util.Log

object Logger {
    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun error(tag: String, throwable: Throwable) {
        // Logs the throwable's message with its stack trace.
        Log.e(tag, throwable.message, throwable)
    }
}
