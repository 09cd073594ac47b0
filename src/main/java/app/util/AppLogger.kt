/*
 * Formats every log line as a bracketed action label plus message and passes it to Logger; the
 * five level methods differ only in the Logger.TYPE they forward.
 */
package app.util

import android.text.TextUtils
import tv.belsario.utils.Logger

/**
 * Defines a wrapper for appending useful bits of information
 * to all the log messages
 */
object AppLogger {

    fun debug(tag: String, action: String, msg: String?) {
        log(tag, action, msg, Logger.TYPE.DEBUG)
    }

    fun info(tag: String, action: String, msg: String?) {
        log(tag, action, msg, Logger.TYPE.INFO)
    }

    fun warning(tag: String, action: String, msg: String?) {
        log(tag, action, msg, Logger.TYPE.WARNING)
    }

    fun error(tag: String, action: String, msg: String?) {
        log(tag, action, msg, Logger.TYPE.ERROR)
    }

    fun verbose(tag: String, action: String, msg: String?) {
        log(tag, action, msg, Logger.TYPE.VERBOSE)
    }

    fun log(tag: String, action: String, msg: String?, type: Logger.TYPE) {
        var msgToLog = ""
        // Null or empty msg adds nothing, so only the label remains.
        if (!TextUtils.isEmpty(msg)) {
            msgToLog += String.format("%-96s", msg)
        }
        // E.g. action INIT gives "[INIT]" padded to 11 characters, a space, then the message.
        msgToLog = String.format("%-11s %s", "[$action]", msgToLog)
        Logger.log(tag, msgToLog, type, null)
    }
}
