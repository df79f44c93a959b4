package study.pedagogy.partner.util

import android.util.Log

/** The app's log: verbose and debug lines under the given tag. */
object Logger {

    fun v(tag: String, msg: String) {
        Log.v(tag, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
