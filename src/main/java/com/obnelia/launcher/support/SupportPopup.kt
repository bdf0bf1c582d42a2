package com.obnelia.launcher.support

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/** How often the support reminder may appear; [intervalDays] null means never. */
enum class SupportPopupFrequency(val intervalDays: Long?) {
    Never(null),
    Daily(1),
    Weekly(7),
    Monthly(30),
}

/** The moment at which the app asks whether the support reminder should show. */
enum class SupportPopupTrigger {
    AppStart,
    ReturnFromGame,
}

object SupportPopupGate {
    /**
     * Shows the reminder once at least the frequency's interval of calendar days in [zone] has
     * passed since [lastShownAtMillis]. Every trigger follows the same schedule.
     */
    fun shouldShowPopup(
        frequency: SupportPopupFrequency,
        lastShownAtMillis: Long,
        nowMillis: Long,
        trigger: SupportPopupTrigger,
        zone: ZoneId,
    ): Boolean {
        val intervalDays = frequency.intervalDays ?: return false
        val lastDay = Instant.ofEpochMilli(lastShownAtMillis).atZone(zone).toLocalDate()
        val today = Instant.ofEpochMilli(nowMillis).atZone(zone).toLocalDate()
        return ChronoUnit.DAYS.between(lastDay, today) >= intervalDays
    }
}

object SupportLinks {
    /** Opens [url] in a browser; false when no app can open it. */
    fun open(context: Context, url: String): Boolean =
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
}
