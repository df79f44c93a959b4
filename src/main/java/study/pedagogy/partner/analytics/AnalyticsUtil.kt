package study.pedagogy.partner.analytics

import org.json.JSONObject
import study.pedagogy.partner.util.Logger

/**
 * The app's analytics. No analytics service is linked into this build, so every event and user
 * property is recorded in the app's log (tag "Analytics").
 */
object AnalyticsUtil {

    private const val TAG = "Analytics"

    /** Starts a session for the user who just signed in. */
    fun setAmplitudeClient() {
        Logger.v(TAG, "session started")
    }

    fun addUserProperty(userProperties: JSONObject) {
        Logger.v(TAG, "user properties: $userProperties")
    }

    fun logEvent(event: String) {
        Logger.v(TAG, "event: $event")
    }

    /** An event with properties: keys[i] goes with values[i]. */
    fun logAmplitudeEvent(event: String, keys: Array<String>, values: Array<out Any?>) {
        val properties = JSONObject()
        keys.forEachIndexed { index, key ->
            properties.put(key, values.getOrNull(index)?.toString() ?: JSONObject.NULL)
        }
        Logger.v(TAG, "event: $event $properties")
    }
}
