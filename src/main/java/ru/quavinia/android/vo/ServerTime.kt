/*
 * Holds a timestamp that is shown and read as Moscow wall-clock time with nanosecond precision.
 * toString formats the seconds with the shared formatter and then appends the fraction with
 * trailing zeros trimmed. parse2 reads the seconds through the same formatter and the fraction
 * through Timestamp.valueOf. Every use of the shared formatter is synchronized, because
 * SimpleDateFormat is not thread-safe.
 */
package ru.quavinia.android.vo

import java.sql.Timestamp
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ServerTime(millis: Long) : Timestamp(millis) {

    constructor(time: Date) : this(time.time)

    override fun toString(): String {
        var dateString = synchronized(formatter) { formatter.format(this) }
        var nanosString = nanos.toString()

        if (nanos == 0) {
            nanosString = "0"
        } else {
            // Left-pads the nanos to nine digits before the trailing zeros are trimmed, so 5000000
            // becomes "005000000" and then "005".
            nanosString = "000000000".substring(0, 9 - nanosString.length) + nanosString
            val nanofractions = nanosString.toCharArray()
            var length = nanofractions.size

            // Drop trailing zeros of the fractional part
            while (nanofractions[length - 1] == '0') {
                length--
            }

            nanosString = String(nanofractions, 0, length)
        }

        dateString += "." + nanosString
        return dateString
    }

    companion object {

        private val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

        init {
            // The zone is set once here, so output and parsing both follow Moscow time whatever
            // the device's zone is.
            formatter.timeZone = TimeZone.getTimeZone("Europe/Moscow")
        }

        @JvmStatic
        @Throws(Exception::class)
        fun parse2(time: String): ServerTime {
            val ts = Timestamp.valueOf(time)
            // DateFormat.parse stops after the seconds, so the fraction is taken from ts instead.
            val result = synchronized(formatter) { formatter.parse(time) }
            val st = ServerTime(result.time)
            st.nanos = ts.nanos

            return st
        }
    }
}
