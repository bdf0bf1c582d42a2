package com.obnelia.launcher.managers

import android.content.ContentResolver
import android.database.ContentObserver
import android.os.Handler
import android.provider.Settings
import android.util.Log

/**
 * [DualScreenVendorBrightness] for firmwares that expose a
 * `dual_screen_brightness_level` key in [android.provider.Settings.System].
 * The key is treated as available only when reading it with a `-1` default
 * returns something other than `-1`.
 *
 * Brightness in `0..255` is written to the key scaled to `0..100`. Changes
 * made to the key by anyone else are reported through
 * [observeExternalChanges].
 */
class AynDualScreenVendorBrightness(
    private val contentResolver: ContentResolver,
) : DualScreenVendorBrightness {

    /**
     * Lazy, so it is evaluated once per instance. A key that appears later is not picked up, and a
     * read that throws counts as unavailable.
     */
    override val isAvailable: Boolean by lazy {
        runCatching {
            Settings.System.getInt(contentResolver, COMBINED_SLIDER_KEY, -1) != -1
        }.getOrDefault(false)
    }

    private var observerRegistered = false
    /**
     * Never reset, so one failed write turns sync off for the rest of this instance's life.
     */
    private var writesRejected = false

    // Last value this instance itself wrote or a ContentObserver callback
    // reported — the ContentObserver callback doesn't pass any value, so
    // without this comparison syncCombinedSlider's own write would
    // immediately bounce back through onExternalChange.
    private var lastKnownLevel = LEVEL_UNKNOWN

    override fun syncCombinedSlider(brightness: Int) {
        if (!isAvailable || writesRejected) return
        try {
            // Scale 0..255 to 0..100, rounding to the nearest value.
            val level = (brightness * 100 + 127) / 255
            Settings.System.putInt(contentResolver, COMBINED_SLIDER_KEY, level)
            // This is set only after putInt succeeds, so a rejected write leaves the last known
            // level unchanged.
            lastKnownLevel = level
        } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
            writesRejected = true
            Log.w(TAG, "Vendor combined-slider writes rejected by this firmware; disabling sync", e)
        }
    }

    override fun observeExternalChanges(handler: Handler, onExternalChange: () -> Unit) {
        // Registers at most once, and later calls with a different callback are ignored.
        if (!isAvailable || observerRegistered) return
        observerRegistered = true
        val observer = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                // Only the dual_screen_brightness_level URI is observed, so
                // any callback here is about that key.
                val level = Settings.System.getInt(contentResolver, COMBINED_SLIDER_KEY, -1)
                // -1 means the key could not be read.
                if (level == -1 || level == lastKnownLevel) return
                lastKnownLevel = level
                onExternalChange()
            }
        }
        contentResolver.registerContentObserver(
            Settings.System.getUriFor(COMBINED_SLIDER_KEY),
            false,
            observer,
        )
    }

    companion object {
        private const val TAG = "AynVendorBrightness"
        const val COMBINED_SLIDER_KEY = "dual_screen_brightness_level"
        private const val LEVEL_UNKNOWN = -1
    }
}
