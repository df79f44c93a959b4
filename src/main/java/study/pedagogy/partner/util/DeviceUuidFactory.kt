/*
 * Produces one UUID per process and caches it in deviceUuid, so generateUdid must run before
 * deviceUuid is read or callers see null. A value already stored in private preferences is used
 * first. Otherwise a name-based UUID is derived from ANDROID_ID, or a random UUID is created and
 * stored when ANDROID_ID is empty or equals the listed literal.
 */
package study.pedagogy.partner.util

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.UUID

@SuppressLint("HardwareIds")
object DeviceUuidFactory {

    private const val PREFS_FILE = "device_id.xml"
    private const val PREFS_DEVICE_ID = "device_id"

    /**
     * Stays null until generateUdid sets it. It is a public var, so other code can also replace
     * it.
     */
    var deviceUuid: UUID? = null

    fun generateUdid(context: Context) {

        // The check outside the lock skips the preferences work once a value is cached.
        if (deviceUuid == null) {
            synchronized(DeviceUuidFactory::class.java) {
                val prefs =
                    context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
                val id = prefs.getString(PREFS_DEVICE_ID, null)
                if (id != null) {
                    // Use the ids previously computed and stored in the prefs file
                    deviceUuid = UUID.fromString(id)

                } else {
                    val androidId =
                        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                    try {
                        // The name-based UUID is derived from an MD5 hash, so the same ANDROID_ID
                        // produces the same UUID each time.
                        if (!TextUtils.isEmpty(androidId) && "9774d56d682e549c" != androidId) {
                            val charsetName = "utf8"
                            val bytes: ByteArray = androidId.toByteArray(Charset.forName(charsetName))
                            deviceUuid = UUID.nameUUIDFromBytes(bytes)
                        } else {
                            deviceUuid = UUID.randomUUID()
                            // Only the random branch is written to preferences, so a later process
                            // reads it back instead of drawing a new one.
                            prefs.edit().putString(PREFS_DEVICE_ID, deviceUuid.toString()).apply()
                        }
                    } catch (e: UnsupportedEncodingException) {
                        throw RuntimeException(e)
                    }

                }
            }
        }
    }

}
