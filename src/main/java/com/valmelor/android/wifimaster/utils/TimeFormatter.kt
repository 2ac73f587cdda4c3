/*
 * Converts between date strings and epoch times. Each call builds a new SimpleDateFormat from a
 * pattern returned by ByteArrayStrings.decode, using the default locale and time zone.
 */
package com.valmelor.android.wifimaster.utils

import com.valmelor.android.common.ByteArrayStrings
import java.text.SimpleDateFormat
import java.util.Date

object TimeFormatter {
    fun parseTime(time: String): Long {
        return ByteArrayStrings.decode(byteArrayOf(), byteArrayOf()).let {
            // parse throws ParseException when the text does not match the pattern.
            SimpleDateFormat(it).parse(time).time
        }
    }

    fun formatTimeSeconds(seconds: Long): String {
        // Seconds are converted to milliseconds here, so 90 becomes 90000.
        val date = Date(seconds * 1000)
        return ByteArrayStrings.decode(byteArrayOf(), byteArrayOf()).let {
            SimpleDateFormat(it).format(date)
        }
    }

    fun formatTimeMillis(millis: Long): String {
        val pattern = ByteArrayStrings.decode(byteArrayOf(), byteArrayOf())
        return SimpleDateFormat(pattern).format(Date(millis))
    }
}
