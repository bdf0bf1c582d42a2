package com.obnelia.launcher.ui.overlay

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/**
 * A single read of the device battery state, taken from the sticky
 * [Intent.ACTION_BATTERY_CHANGED] broadcast.
 *
 * Android exposes a raw charge level and a scale rather than a percentage, so [percent] returns
 * `null` whenever either value is missing or the scale is not positive.
 */
data class BatteryReading(
    /** Raw charge level, in the same units as [scale]. */
    val level: Int,
    /** The pack's full-charge scale, in the same units as [level]. */
    val scale: Int,
    /** One of the `BatteryManager.BATTERY_STATUS_*` values, or -1 when the broadcast has none. */
    val status: Int,
) {
    /** Whole-number charge percentage, or null when the broadcast carries no usable figure. */
    val percent: Int?
        get() =
            if (level < 0 || scale <= 0) null else (PERCENT_MAX * level / scale.toFloat()).toInt()

    /**
     * A full pack counts as charging; an unknown status of -1 never does.
     */
    val isCharging: Boolean
        get() =
            status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL

    companion object {
        /** The percentage ceiling the charge figure is expressed against. */
        private const val PERCENT_MAX = 100

        /** Samples the current battery state, or null when no broadcast is available. */
        fun current(context: Context): BatteryReading? {
            // Passing a null receiver only returns the last sticky battery broadcast and registers
            // nothing, so there is nothing to unregister later.
            val intent: Intent =
                context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                    ?: return null
            // The -1 defaults make percent null when level or scale is missing. A level of 45 on a
            // scale of 50 gives 90.
            return BatteryReading(
                level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1),
                scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1),
                status =
                    intent.getIntExtra(
                        BatteryManager.EXTRA_STATUS,
                        -1,
                    ),
            )
        }
    }
}
