/*
 * Maps a stored clock preference to a date-format pattern: timePattern returns a 12- or 24-hour
 * pattern, deferring to the device setting for System, and fromStorageValue restores an option
 * from its saved enum name.
 */
package com.obnelia.launcher.ui.theme

import androidx.annotation.StringRes
import com.obnelia.launcher.R

/**
 * User-selectable clock presentation.
 */
enum class TimeFormat(@StringRes val labelRes: Int) {
    System(R.string.time_format_system),
    Hour12(R.string.time_format_12_hour),
    Hour24(R.string.time_format_24_hour);

    fun timePattern(systemIs24Hour: Boolean): String {
        return when (this) {
            System -> if (systemIs24Hour) PATTERN_24_HOUR else PATTERN_12_HOUR
            Hour12 -> PATTERN_12_HOUR
            Hour24 -> PATTERN_24_HOUR
        }
    }

    companion object {
        private const val PATTERN_12_HOUR = "h:mm a"
        private const val PATTERN_24_HOUR = "HH:mm"

        /**
         * Converts a persisted value back to an option, defaulting unknown/deleted values to system time.
         */
        fun fromStorageValue(rawValue: String?): TimeFormat {
            // Matches the exact enum name only, so a null, renamed or misspelled value falls back
            // to System.
            return entries.firstOrNull { it.name == rawValue } ?: System
        }
    }
}
