/*
 * Converts between epoch milliseconds, Date, Calendar and formatted strings, creating a fresh
 * SimpleDateFormat in every method so no formatter state is shared between calls. The formatters
 * do not agree on time zone: getFormate and the server-format methods pin the formatter to UTC,
 * while most other helpers use the device default zone, so one timestamp can print differently
 * depending on the method chosen. Every day comparison ends in the Calendar overload of isSameDay,
 * which the String, Date and Long overloads and isToday/isYesterday call. The
 * "yyyy-MM-dd@HH:mm:ss.SSSZ" pattern is written by getServerTimeFromTimeStamp and read back by
 * getLocalCalendarFromUTCDate and formatUTCDateToLocal.
 */
package study.pedagogy.partner.util

import android.annotation.SuppressLint
import android.text.TextUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

@SuppressLint("SimpleDateFormat")
object DateTimeUtil {

    /**
     * Zone ID that getFormate applies; the other UTC methods name "UTC" directly instead of
     * reading this field.
     */
    private val timeZone = "UTC"
    /**
     * Each unit is built from the previous one, so DAY_MILLIS = 24 * 60 * 60 * 1000 = 86,400,000,
     * which still fits in an Int.
     */
    private val SECOND_MILLIS = 1000
    private val MINUTE_MILLIS = 60 * SECOND_MILLIS
    private val HOUR_MILLIS = 60 * MINUTE_MILLIS
    private val DAY_MILLIS = 24 * HOUR_MILLIS

    /**
     * JvmStatic lets Java callers write DateTimeUtil.getTimeInMillis() without going through
     * INSTANCE.
     */
    @JvmStatic
    fun getTimeInMillis(): String {
        return System.currentTimeMillis().toString()
    }


    /**
     * Parses with fromFormat and reprints with toFormat, both in US locale, so "10:30" read as
     * "HH:mm" and written as "hh:mm a" gives "10:30 AM". On a ParseException the input string
     * comes back unchanged.
     */
    fun getConvertedTime(fromFormat: String, toFormat: String, dateString: String): String {
        val injectFormat: SimpleDateFormat = SimpleDateFormat(fromFormat, Locale.US)
        val desiredFormat: SimpleDateFormat = SimpleDateFormat(toFormat, Locale.US)
        var result = dateString
        try {
            result = desiredFormat.format(injectFormat.parse(dateString).time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return result

    }

    /**
     * True only when time is strictly earlier than mLastTimeStamp. A null argument makes !! throw,
     * and the catch then turns that into false.
     */
    private fun isTimeStampIsPast(time: Long?, mLastTimeStamp: Long?): Boolean {
        try {
            val calendarInstance: Calendar = Calendar.getInstance()
            calendarInstance.setTimeInMillis(mLastTimeStamp!!)
            val calendarCompare: Calendar = Calendar.getInstance()
            calendarCompare.setTimeInMillis(time!!)
            if (calendarCompare.before(calendarInstance)) {
                return true
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return false
    }

    /**
     * Uses the device default locale and time zone for both the Calendar and the formatter.
     */
    fun getFormattedDateLocale(timeInMilli: Long, format: String): String {
        val cal = Calendar.getInstance()
        cal.timeInMillis = timeInMilli
        val dateFormat = SimpleDateFormat(format, Locale.getDefault())
        return dateFormat.format(cal.time)
    }


    /**
     * A null or empty input returns "" before any parsing. A bad string throws ParseException to
     * the caller.
     */
    @Throws(ParseException::class)
    fun convertDateFormat(dateStr: String?, fromFormat: String, toFormat: String): String {
        if (dateStr.isNullOrEmpty()) return ""
        var sf = SimpleDateFormat(fromFormat, Locale.getDefault())
        var date: Date = sf.parse(dateStr)
        sf = SimpleDateFormat(toFormat, Locale.getDefault())
        return sf.format(date)
    }


    /**
     * Patterns without a zone field are read in the device zone, so the resulting epoch value
     * depends on that zone.
     */
    @Throws(ParseException::class)
    fun convertDateStrToMilliSec(dateString: String, format: String): Long {
        val formatter = SimpleDateFormat(format, Locale.getDefault())
        val calendar = Calendar.getInstance()
        val parsedDate = formatter.parse(dateString)
        calendar.time = parsedDate
        return calendar.timeInMillis
    }



    /**
     * The output is in UTC through getFormate, not in device time: 0 with "HH:mm" prints "00:00"
     * on any device.
     */
    @SuppressLint("SimpleDateFormat")
    fun getFormatedDate(timeInMillis: Long, format: String): String {
        val calToDate = Calendar.getInstance()
        calToDate.timeInMillis = timeInMillis
        return getFormatedDate(calToDate, format)
    }

    /**
     * Only the Calendar's instant is used. Its own zone is ignored because the formatter is fixed
     * to UTC.
     */
    fun getFormatedDate(calToDate: Calendar, format: String): String {
        val dateFormat: SimpleDateFormat = getFormate(format)
        return dateFormat.format(calToDate.time)
    }

    /**
     * Inside apply, the bare name timeZone refers to the formatter's property, so the object's
     * field has to be reached through this@DateTimeUtil.
     */
    @SuppressLint("SimpleDateFormat")
    fun getFormate(format: String): SimpleDateFormat {
        return SimpleDateFormat(format, Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone(this@DateTimeUtil.timeZone) }
    }

    fun getFormatedDate(date: Date, format: String): String {
        return getFormate(format).format(date)
    }

    /**
     * Returns "Today" or "Yesterday" when the local calendar day matches. Otherwise it returns the
     * UTC-formatted date.
     */
    private fun getDateTimeFlow(timeInMillis: Long, dateFormat: String): String {

        return if (isToday(timeInMillis)) {
            "Today"
        } else if (isYesterday(timeInMillis)) {
            "Yesterday"
        } else {
            getFormate(dateFormat).format(getDateTimeInMillis(timeInMillis))
        }

    }

    /**
     * A zero or negative value leaves the Calendar at the current time, so it yields "now" rather
     * than the epoch.
     */
    fun getDateTimeInMillis(timeInMillis: Long): Date {
        val c = Calendar.getInstance()
        if (timeInMillis > 0)
            c.timeInMillis = timeInMillis
        return c.time
    }

    /**
     * The formatter uses the default locale and zone, and parse errors reach the caller.
     */
    @Throws(Exception::class)
    fun getTimeInMillis(dateString: String, format: String): Long {
        val simpleDateFormat = SimpleDateFormat(format)
        val date = simpleDateFormat.parse(dateString)
        return date.time
    }

    fun isToday(whenInMillis: Long): Boolean {
        val cal = Calendar.getInstance()
        cal.timeInMillis = whenInMillis
        val today = Calendar.getInstance()
        return isSameDay(cal, today)
    }

    /**
     * Adding -1 to DAY_OF_YEAR rolls back across a year boundary, so on the first day of a year
     * this compares against the last day of the previous year.
     */
    fun isYesterday(whenInMillis: Long): Boolean {
        val cal = Calendar.getInstance()
        cal.timeInMillis = whenInMillis
        val yesterday = Calendar.getInstance()
        yesterday.add(Calendar.DAY_OF_YEAR, -1)
        return isSameDay(cal, yesterday)
    }

    /**
     * Both strings must parse with the same pattern. Either one failing throws ParseException.
     */
    @Throws(ParseException::class)
    fun isSameDay(dateStr1: String, dateStr2: String, dateFormat: String): Boolean {
        val sd: SimpleDateFormat = SimpleDateFormat(dateFormat, Locale.getDefault())
        val date1: Date = sd.parse(dateStr1)
        val date2: Date = sd.parse(dateStr2)
        return isSameDay(date1, date2)

    }

    /**
     * Returns false when either date is null.
     */
    fun isSameDay(date1: Date?, date2: Date?): Boolean {
        if (date1 != null && date2 != null) {
            val cal1 = Calendar.getInstance()
            cal1.time = date1
            val cal2 = Calendar.getInstance()
            cal2.time = date2
            return isSameDay(cal1, cal2)
        }
        return false
    }

    /**
     * A zero in either argument counts as missing and gives false, even when both are zero.
     */
    fun isSameDay(timeInMillis1: Long, timeInMillis2: Long): Boolean {
        if (!(timeInMillis1 == 0L || timeInMillis2 == 0L)) {
            val cal1 = Calendar.getInstance()
            cal1.timeInMillis = timeInMillis1
            val cal2 = Calendar.getInstance()
            cal2.timeInMillis = timeInMillis2
            return isSameDay(cal1, cal2)
        }
        return false
    }

    /**
     * Equal YEAR and DAY_OF_YEAR mean the same day, each read in its own Calendar's zone, which is
     * the default zone for every caller in this object.
     */
    fun isSameDay(cal1: Calendar?, cal2: Calendar?): Boolean {
        return cal1 != null && cal2 != null && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
    }


    /**
     * The first argument is the later time, so the result is negative when it is actually earlier.
     */
    fun getDateDiff(timeInMillis1: Long, timeInMillis2: Long, dateDiff: DateTimeUnits): Long {
        val nowDate = Date(timeInMillis1)
        val oldDate = Date(timeInMillis2)
        return getDateDiff(nowDate, oldDate, dateDiff)

    }


    /**
     * MILLISECONDS has no branch of its own and is handled by the else case in getDateDiff.
     */
    enum class DateTimeUnits {
        DAYS, SECONDS, MINUTES, HOURS, MILLISECONDS
    }

    /**
     * DAYS and SECONDS are totals, while HOURS and MINUTES are remainders. For 93,784,000 ms (1 d
     * 2 h 3 min 4 s), DAYS = 1, HOURS = 26 - 24 = 2, MINUTES = 1563 - 1560 = 3, SECONDS = 93,784
     * and MILLISECONDS is the raw difference. TimeUnit truncates toward zero.
     */
    fun getDateDiff(nowDate: Date, oldDate: Date, dateDiff: DateTimeUnits): Long {
        val timeDiff = nowDate.time - oldDate.time

        val diffDays = TimeUnit.MILLISECONDS.toDays(timeDiff)
        val diffHours = TimeUnit.MILLISECONDS.toHours(timeDiff) - TimeUnit.DAYS.toHours(diffDays)
        val diffMinutes = TimeUnit.MILLISECONDS.toMinutes(timeDiff) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeDiff))
        val diffSeconds = TimeUnit.MILLISECONDS.toSeconds(timeDiff)

        when (dateDiff) {
            DateTimeUnits.SECONDS -> {
                return diffSeconds
            }
            DateTimeUnits.DAYS -> {

                return diffDays
            }
            DateTimeUnits.HOURS -> {
                return diffHours
            }
            DateTimeUnits.MINUTES -> {
                return diffMinutes
            }
            else -> {
                return timeDiff
            }
        }
    }

    @Throws(ParseException::class)
    fun isDateSameOrAfter(date: Date): Boolean {
        //Custom date format
        val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        // Formatting and reparsing through "dd/MM/yyyy" drops the time of day, so only local
        // calendar dates are compared. Date equality compares epoch millis.
        val date1 = simpleDateFormat.parse(simpleDateFormat.format(date))
        val date2 = simpleDateFormat.parse(simpleDateFormat.format(Date()))
        return date1.after(date2) || date1 == date2
    }

    @Throws(ParseException::class)
    fun isDateSameOrPast(date: Date): Boolean {
        //Custom date format
        val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        // Uses the same date-only round trip as isDateSameOrAfter, but checks for an earlier or
        // equal date.
        val date1 = simpleDateFormat.parse(simpleDateFormat.format(date))
        val date2 = simpleDateFormat.parse(simpleDateFormat.format(Date()))
        return date1.before(date2) || date1 == date2
    }

    /**
     * The UTC Calendar only carries the instant, and the formatter is set to the device zone, so
     * the text shows local 12-hour time. Zero returns "".
     */
    fun getTimeStrForChat(timeInMilli: Long): String {
        if (timeInMilli == 0L)
            return ""
        val chatFormat = SimpleDateFormat("hh:mm a, dd MMM yy", Locale.getDefault())
        chatFormat.timeZone = TimeZone.getDefault()
        val chatCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        chatCal.timeInMillis = timeInMilli
        return chatFormat.format(chatCal.time)

    }

    /**
     * The input is in seconds. It is shifted by the device zone's offset at that instant and then
     * printed in UTC, so the fields show local wall-clock time. For example, 3600 s in a +5:30
     * zone gives 3,600,000 + 19,800,000 = 23,400,000 ms, which prints as "06:30" with "HH:mm".
     */
    fun convertUTCToLocalTimeStamp(seconds: Long, format: String): String {
        val milliseconds = seconds * 1000


        val offset: Int = TimeZone.getDefault().getOffset(milliseconds)
        val localMillis: Long = milliseconds + offset

        val dateFormat = SimpleDateFormat(format, Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        Logger.d("UTCTime", "getDateTimeUTC uk==> " + dateFormat.format(Date(localMillis)))
        return dateFormat.format(Date(localMillis))
    }

    /**
     * Returns the milliseconds remaining until the parsed moment. The result is 0 for an empty
     * string or a moment already past, so a time 60,000 ms ahead gives about 60,000. The current
     * time is read twice, so the two readings can differ slightly.
     */
    @Throws(ParseException::class)
    fun getTimeStampFromDate(date: String, pattern: String): Long {

        if (TextUtils.isEmpty(date)) return 0;
        val formatterString: SimpleDateFormat = SimpleDateFormat(pattern)
        val parsedDate: Date = formatterString.parse(date)
        if (isTimeStampIsPast(parsedDate.time, System.currentTimeMillis()))
            return 0
        return parsedDate.time - System.currentTimeMillis()
    }

    /**
     * Method to convert long time in milli to string chat date format
     */
    fun getTimeStrForChatOld(timeInMilli: Long): String {
        // Zero returns "". Negative values go to getDateTimeInMillis, which swaps in the current
        // time.
        if (timeInMilli == 0L)
            return ""

        val chatFormat = SimpleDateFormat("hh:mm a, dd MMM yy", Locale.getDefault())
        return chatFormat.format(getDateTimeInMillis(timeInMilli))

    }


    /**
     * Epoch millis do not depend on the Calendar's zone, so this equals the current system time.
     * It is logged before being returned.
     */
    fun getUTCTime(): Long {
        val c: Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val millis: Long = c.getTimeInMillis()
        Logger.v("GMT Time", "GMT time: $millis")
        return millis
    }

    /**
     * The formatter is fixed to UTC, so the trailing Z field always prints "+0000".
     */
    fun getServerTimeFromTimeStamp(timeStamp: Long): String {
        val localCal = Calendar.getInstance()
        localCal.setTimeInMillis(timeStamp)
        val timezone = TimeZone.getTimeZone("UTC")
        val dateFormatZone = SimpleDateFormat("yyyy-MM-dd@HH:mm:ss.SSSZ", Locale.getDefault())
        dateFormatZone.timeZone = timezone
        return dateFormatZone.format(localCal.time)
    }


    /**
     * The string is parsed as UTC unless it carries its own offset. A null parse result falls back
     * to the current time. Changing the formatter's zone afterwards has no effect, because only
     * the instant is copied into the default-zone Calendar.
     */
    fun getLocalCalendarFromUTCDate(utcDateStr: String): Calendar {
        val dateFormatzone = SimpleDateFormat("yyyy-MM-dd@HH:mm:ss.SSSZ", Locale.getDefault())
        dateFormatzone.timeZone = TimeZone.getTimeZone("UTC")
        val date = dateFormatzone.parse(utcDateStr) ?: return Calendar.getInstance()
        dateFormatzone.timeZone = TimeZone.getDefault()
        val localCal = Calendar.getInstance()
        localCal.timeInMillis = date.time
        return localCal
    }


    /**
     * Has no milliseconds or offset, so the text is always read as UTC wall time.
     */
    fun getLocalCalendarFromUTCDateLiveClass(utcDateStr: String): Calendar {
        val dateFormatzone = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        dateFormatzone.timeZone = TimeZone.getTimeZone("UTC")
        val date = dateFormatzone.parse(utcDateStr) ?: return Calendar.getInstance()
        dateFormatzone.timeZone = TimeZone.getDefault()
        val localCal = Calendar.getInstance()
        localCal.timeInMillis = date.time
        return localCal
    }

    /**
     * A null input or a null parse result gives "". The output formatter uses the device zone, so
     * the result is local time.
     */
    fun formatUTCDateToLocal(dateStr: String?, format: String): String {
        dateStr ?: return ""
        val dateFormatzone = SimpleDateFormat("yyyy-MM-dd@HH:mm:ss.SSSZ", Locale.getDefault())
        dateFormatzone.timeZone = TimeZone.getTimeZone("UTC")
        val date = dateFormatzone.parse(dateStr) ?: return ""
        dateFormatzone.timeZone = TimeZone.getDefault()
        val localDateFormat: SimpleDateFormat = SimpleDateFormat(format, Locale.getDefault())
        return localDateFormat.format(date)
    }

    /**
     * Same as formatUTCDateToLocal, but the input is read with the shorter "yyyy-MM-dd HH:mm:ss"
     * pattern, as UTC.
     */
    fun formatUTCDateToLocalLiveClass(dateStr: String?, format: String): String {
        dateStr ?: return ""
        val dateFormatzone = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        dateFormatzone.timeZone = TimeZone.getTimeZone("UTC")
        val date = dateFormatzone.parse(dateStr) ?: return ""
        dateFormatzone.timeZone = TimeZone.getDefault()
        val localDateFormat: SimpleDateFormat = SimpleDateFormat(format, Locale.getDefault())
        return localDateFormat.format(date)
    }

}
