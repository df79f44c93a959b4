/*
 * A set of stateless helpers for network checks, string checks, Glide image loading, default cover
 * selection, time and date formatting, storage permission requests and Base64 encoding. The time
 * formatters share getTwoDigitString for zero padding, so changing its rules changes all of them.
 * checkAccessStoragePermission both checks and, when needed, requests permissions on the given
 * activity. The only state is the mutable UDID string, which starts empty.
 */
package study.pedagogy.partner.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Base64
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import study.pedagogy.partner.R

object Utils {

    var UDID: String = ""

    /**
     * Returns false when there is no active network or no capabilities for it.
     */
    fun isOnLine(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // On API 29 and above, only the transport type is checked. A network counts as online if
        // it uses Wi-Fi, cellular or Ethernet, and any other transport returns false. Below API 29
        // it falls back to the NetworkInfo available and connected flags.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val network = connectivityManager.activeNetwork ?: return false
            // Represents the capabilities of the given Network that can be used by an application.
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
            when {
                // Indicates this Network uses a Wi-Fi transport, or WiFi has network connectivity
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                else -> false
            }
        } else {
            val activeNetwork = connectivityManager.activeNetworkInfo
            activeNetwork != null && activeNetwork.isAvailable && activeNetwork.isConnected
        }
    }

    fun isValidEmail(email: String): Boolean {
        val VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile(".+@.+\\.[a-zA-Z]+")
        val matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(email)
        return matcher.matches()
    }

    /**
     * Returns true for "" and for the literal text "null" in any letter case, such as "NULL" or
     * "Null". The parameter is non-null, so a Kotlin null cannot be passed.
     */
    fun isNullOrEmptyString(value: String): Boolean {
        return TextUtils.isEmpty(value) || (!TextUtils.isEmpty(value) && value.equals("null", true))
    }

    /**
     * The !! operators throw NullPointerException if context or view is null. The grey shape shows
     * while loading and is used as the fallback when url is null.
     */
    fun setImageToImageView(context: Context?, view: ImageView?, url: String?) {
        Glide.with(context!!)
            .load(url)
            .placeholder(R.drawable.shape_default_grey_drawable)
            .fallback(R.drawable.shape_default_grey_drawable)
            .fitCenter()
            .into(view!!)
    }

    /**
     * Works the same as the overload above, but the caller picks the placeholder and fallback
     * drawable.
     */
    fun setImageToImageView(context: Context?, view: ImageView?, url: String?, defaultDrawableId: Int) {
        Glide.with(context!!)
            .load(url)
            .placeholder(defaultDrawableId)
            .fallback(defaultDrawableId)
            .fitCenter()
            .into(view!!)
    }

    /**
     * An empty or null name gives cover 1. Otherwise the same name always maps to the same cover.
     * The checks run in order, so 5 wins over 3 and 3 wins over 2. For example, a hash of 30 gives
     * cover 1, 9 gives cover 2, 4 gives cover 3 and 7 gives cover 4.
     */
    fun getDefaultCourseCover(courseName: String?): Int {
        if (TextUtils.isEmpty(courseName))
            return R.drawable.default_book_cover_1
        val code = courseName.hashCode()
        val defaultCover: Int
        if (code % 5 == 0)
            defaultCover = R.drawable.default_book_cover_1
        else if (code % 3 == 0)
            defaultCover = R.drawable.default_book_cover_2
        else if (code % 2 == 0)
            defaultCover = R.drawable.default_book_cover_3
        else
            defaultCover = R.drawable.default_book_cover_4
        return defaultCover
    }

    /**
     * Uses the default locale and time zone. A null or malformed pattern makes SimpleDateFormat
     * throw.
     */
    fun getDate(milliSeconds: Long, dateFormat: String?): String {
        // Create a DateFormatter object for displaying date in specified format.
        val formatter = SimpleDateFormat(dateFormat)

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = milliSeconds
        return formatter.format(calendar.time)
    }

    /**
     * Returns 0 for a null or empty array. Otherwise it returns the largest element, which may be
     * negative: [-3, -1] gives -1.
     */
    fun getMaxValue(array: FloatArray?): Float {

        if (array.isNullOrEmpty()) {
            return 0f
        }

        var max = array[0]

        for (i in 1 until array.size) {
            if (array[i] > max) {
                max = array[i]
            }
        }

        return max
    }

    /**
     * The result is never above 0. The smallest element is returned only if it is negative, so [3,
     * 5] gives 0 and [4, -2, 1] gives -2. Null or empty gives 0.
     */
    fun getMinValue(array: IntArray?): Int {

        if (array.isNullOrEmpty()) {
            return 0
        }

        var min = array[0]

        for (i in 1 until array.size) {
            if (array[i] < min) {
                min = array[i]
            }
        }

        if (min < 0) {
            return min
        } else {
            return 0
        }
    }

    /**
     * Float version with the same rule: [2.5, -0.5] gives -0.5, and [1.0] gives 0.
     */
    fun getMinValue(array: FloatArray?): Float {

        if (array.isNullOrEmpty()) {
            return 0F
        }

        var min = array[0]

        for (i in 1 until array.size) {
            if (array[i] < min) {
                min = array[i]
            }
        }

        if (min < 0) {
            return min
        } else {
            return 0F
        }
    }

    /*
        Convert digit string to 2 digit string
        eg. input = 9, output = 09
     */
    fun getTwoDigitString(digit: Int): String {
        return getTwoDigitString(digit.toString())
    }

    /**
     * Numbers below 10 get a leading zero, so "9" gives "09" and "123" stays "123". Text that does
     * not parse, such as "ab" or " 9", is logged and returned unchanged.
     */
    fun getTwoDigitString(digit: String): String {
        return try {
            val digitNumber = digit.toInt()
            if (digitNumber < 10) {
                "0$digitNumber"
            } else {
                digitNumber.toString()
            }
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
            digit
        }
    }

    /**
     * Leftover seconds are dropped. For example, 3725 gives 1 hour and (3725 - 3600) / 60 = 2
     * minutes, so "01:02". Hours are not capped: 360000 gives "100:00".
     */
    fun getTimeInHoursMinutes(seconds: Long): String {
        if (seconds == 0L)
            return "00:00"

        val hours = (seconds / 3600) // increase of 3600 seconds is goes after each hour
        val minutes =
            (seconds - (hours * 3600)) / 60 // extract seconds from each hours and increase of 60 seconds is goes after each minute

        return "${getTwoDigitString(hours.toString())}:${getTwoDigitString(minutes.toString())}"
    }

    /**
     * Minutes are not folded into hours, so 3725 gives 62 minutes and 5 seconds, which is "62:05".
     */
    fun getTimeInMinutesSeconds(seconds: Long): String {
        if (seconds == 0L)
            return "00:00"

        val minutes = (seconds / 60) // increase of 60 seconds is goes after each minute
        val second =
            (seconds - (minutes * 60)) // extract minutes from each seconds

        return "${getTwoDigitString(minutes.toString())}:${getTwoDigitString(second.toString())}"
    }

    /**
     * Returns true below API 23, where activity may even be null, or when both storage permissions
     * are already granted. Otherwise it asks only for the missing ones with request code 10002 and
     * returns false at once. The user's answer arrives later in that activity's permission result
     * callback under the same code.
     */
    fun checkAccessStoragePermission(activity: Activity?): Boolean {
        var result = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            val listPermissionsNeeded: MutableList<String> = ArrayList()

            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }

            if (listPermissionsNeeded.isNotEmpty()) {
                result = false
                ActivityCompat.requestPermissions(
                    activity,
                    listPermissionsNeeded.toTypedArray(),
                    10002
                )
            }
        }
        return result
    }

    /*
     convert time seconds to below format
     00:00 -> mm:ss
     */
    fun getFormattedTime(seconds: Long): String {

        // Minutes are taken modulo 60, so whole hours are dropped. For example, 3725 gives
        // "02:05", while getTimeInMinutesSeconds gives "62:05". Digits follow the default locale.
        val milliSeconds = seconds * 1000

        return String.format(
            Locale.getDefault(), "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(milliSeconds) % TimeUnit.HOURS.toMinutes(1),
            TimeUnit.MILLISECONDS.toSeconds(milliSeconds) % TimeUnit.MINUTES.toSeconds(1)
        )

    }

    /*
    Return Spannable String based on listPastExam
     */
    fun getPastExamsNames(listPastExam: List<String>?): SpannableStringBuilder? {
        // A null or empty list gives null. Otherwise the names are joined with bare commas, passed
        // through fromHtml and wrapped in brackets, so ["A", "B"] gives "[A,B]".
        if (listPastExam == null || listPastExam.isEmpty())
            return null

        val builder = SpannableStringBuilder()

        builder.append("[")
        builder.append(fromHtml(TextUtils.join(",", listPastExam)))
        builder.append("]")

        return builder
    }

    /*
         convert total time in seconds to a format like 1h 24m 24s
     */
    fun getTimeForQuestionStats(totalSecs: Long): String {
        // Zero parts are left out. For example, 3725 gives "1h 2m 5s", 65 gives "1m 5s", and 3600
        // gives "1h " with a trailing space. A negative total matches no branch and gives "".
        if (totalSecs == 0L)
            return "0s"

        val hours = totalSecs / 3600
        val minutes = totalSecs % 3600 / 60
        val seconds = totalSecs % 60

        val stringBuilder = StringBuilder()
        if (hours > 0)
        {
            stringBuilder.append(hours)
            stringBuilder.append("h ")
        }

        if (minutes > 0)
        {
            stringBuilder.append(minutes)
            stringBuilder.append("m ")
        }

        if (seconds > 0)
        {
            stringBuilder.append(seconds)
            stringBuilder.append("s")
        }

        return stringBuilder.toString()
    }

    /**
     * Encodes the UTF-8 bytes with NO_WRAP, so the result has no line breaks. Any exception is
     * logged and yields "".
     */
    fun getBase64String(value: String): String {
        try {
            val data: ByteArray = value.toByteArray(charset("UTF-8"))
            return Base64.encodeToString(data, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

}
