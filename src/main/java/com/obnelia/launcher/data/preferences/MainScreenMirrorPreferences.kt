/*
 * Stores the mirror settings (anchor preset, zoom, touch forwarding, trackpad-only mode and
 * sensitivity) and publishes them as a StateFlow. The flow is filled once from disk at
 * construction. Every update method copies the current value, changes one field and passes it to
 * saveConfig, which clamps it, writes all five keys and then emits it. When the newer anchor or
 * zoom keys are absent but old rectangle percentages exist, those percentages are converted into a
 * preset and a zoom level on load.
 */
package com.obnelia.launcher.data.preferences

import android.content.Context
import android.content.SharedPreferences

import com.obnelia.launcher.ui.secondary.widgets.MainScreenMirrorConfig
import com.obnelia.launcher.ui.secondary.widgets.MainScreenMirrorMath
import com.obnelia.launcher.ui.secondary.widgets.MirrorAnchorPreset

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.math.min

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Preference storage for the main screen mirror.
 * Migrates legacy rectangle settings to an anchor preset and zoom level.
 */
@Singleton
class MainScreenMirrorPreferences @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * This line depends on prefs being declared above it, because loadConfig reads prefs during
     * property initialization; moving this line above prefs would read an uninitialized field.
     */
    private val _config = MutableStateFlow(loadConfig())
    val config: StateFlow<MainScreenMirrorConfig> = _config.asStateFlow()

    fun updateAnchorPreset(preset: MirrorAnchorPreset) {
        val next = _config.value.copy(anchorPreset = preset)
        saveConfig(next)
    }

    fun updateZoomLevel(value: Float) {
        val next = _config.value.copy(zoomLevel = value)
        saveConfig(next)
    }

    fun setTouchForwardingEnabled(enabled: Boolean) {
        val next = _config.value.copy(touchForwardingEnabled = enabled)
        saveConfig(next)
    }


    /**
     * Enable or disable trackpad-only mode
     */
    fun setTrackpadOnlyMode(enabled: Boolean) {
        val next = _config.value.copy(trackpadOnlyMode = enabled)
        saveConfig(next)
    }

    /**
     * Update trackpad sensitivity multiplier
     * @param value Sensitivity multiplier, clamped to 0.2-5.0
     */
    fun updateTrackpadSensitivity(value: Float) {
        // The value is clamped here before saveConfig's own clampConfig pass; for example, 8.0 is
        // stored as 5.0.
        val clamped = value.coerceIn(0.2f, 5.0f)
        val next = _config.value.copy(trackpadSensitivity = clamped)
        saveConfig(next)
    }

    fun resetToDefaults() {
        saveConfig(MainScreenMirrorConfig.DEFAULT)
    }

    /**
     * Writes all five keys from the clamped copy, not only the changed one, and emits that same
     * copy so observers and disk agree. Once this has run, the anchor and zoom keys exist, so
     * later loads never fall back to the legacy rectangle keys, which are left in place.
     */
    private fun saveConfig(config: MainScreenMirrorConfig) {
        val clamped = MainScreenMirrorMath.clampConfig(config)
        prefs.edit()
            .putString(KEY_ANCHOR_PRESET, clamped.anchorPreset.name)
            .putFloat(KEY_ZOOM_LEVEL, clamped.zoomLevel)
            .putBoolean(KEY_TOUCH_FORWARDING, clamped.touchForwardingEnabled)
            .putBoolean(KEY_TRACKPAD_ONLY, clamped.trackpadOnlyMode)
            .putFloat(KEY_TRACKPAD_SENSITIVITY, clamped.trackpadSensitivity)
            .apply()
        _config.value = clamped
    }

    private fun loadConfig(): MainScreenMirrorConfig {
        val anchor = loadAnchorPreset()
        val zoom = loadZoomLevel()
        val loaded = MainScreenMirrorConfig(
            anchorPreset = anchor,
            zoomLevel = zoom,
            touchForwardingEnabled = prefs.getBoolean(KEY_TOUCH_FORWARDING, false),
            trackpadOnlyMode = prefs.getBoolean(KEY_TRACKPAD_ONLY, false),
            trackpadSensitivity = prefs.getFloat(KEY_TRACKPAD_SENSITIVITY, 1.5f)
        )
        return MainScreenMirrorMath.clampConfig(loaded)
    }

    private fun loadAnchorPreset(): MirrorAnchorPreset {
        val storedPreset = prefs.getString(KEY_ANCHOR_PRESET, null)
        if (storedPreset != null) {
            // A stored name that matches no preset falls back to the default without consulting
            // the legacy keys.
            return MirrorAnchorPreset.entries.firstOrNull { it.name == storedPreset }
                ?: MainScreenMirrorConfig.DEFAULT_ANCHOR_PRESET
        }

        if (!hasLegacyRectConfig()) {
            return MainScreenMirrorConfig.DEFAULT_ANCHOR_PRESET
        }

        val xPercent = prefs.getFloat(KEY_X_PERCENT, 0f)
        val yPercent = prefs.getFloat(KEY_Y_PERCENT, 0f)
        val widthPercent = prefs.getFloat(KEY_WIDTH_PERCENT, 100f).coerceAtLeast(1f)
        val heightPercent = prefs.getFloat(KEY_HEIGHT_PERCENT, 100f).coerceAtLeast(1f)
        // The legacy rectangle is reduced to its centre; for example, x=0 and width=50 give
        // centerX=25 (left third, bias 0), and y=50 and height=50 give centerY=75 (bias 1).
        val centerX = xPercent + widthPercent * 0.5f
        val centerY = yPercent + heightPercent * 0.5f
        val xBias = percentageToBias(centerX)
        val yBias = percentageToBias(centerY)
        // Only an exact match on both biases is accepted; if no preset has that pair, the default
        // is used.
        return MirrorAnchorPreset.entries.firstOrNull {
            it.xBias == xBias && it.yBias == yBias
        } ?: MainScreenMirrorConfig.DEFAULT_ANCHOR_PRESET
    }

    private fun loadZoomLevel(): Float {
        if (prefs.contains(KEY_ZOOM_LEVEL)) {
            return prefs.getFloat(KEY_ZOOM_LEVEL, 1.5f)
        }

        if (!hasLegacyRectConfig()) {
            return 1.5f
        }

        val width = prefs.getFloat(KEY_WIDTH_PERCENT, 100f).coerceAtLeast(1f)
        val height = prefs.getFloat(KEY_HEIGHT_PERCENT, 100f).coerceAtLeast(1f)
        // Zoom is the inverse of the smaller side's share of the screen; width 50 and height 40
        // give 100 / 40 = 2.5.
        return 100f / min(width, height).coerceAtLeast(1f)
    }

    private fun percentageToBias(percentage: Float): Float {
        // Splits 0–100 into thirds that map to 0, 0.5 and 1; values outside the range are clamped
        // first, so -10 maps to 0.
        val normalized = percentage.coerceIn(0f, 100f)
        return when {
            normalized < 33.333f -> 0f
            normalized > 66.666f -> 1f
            else -> 0.5f
        }
    }

    /**
     * Any one of the four old keys is enough, with missing ones read as 0 for position and 100 for
     * size.
     */
    private fun hasLegacyRectConfig(): Boolean {
        return prefs.contains(KEY_X_PERCENT) ||
            prefs.contains(KEY_Y_PERCENT) ||
            prefs.contains(KEY_WIDTH_PERCENT) ||
            prefs.contains(KEY_HEIGHT_PERCENT)
    }

    companion object {
        private const val PREFS_NAME = "main_screen_mirror_prefs"
        private const val KEY_ANCHOR_PRESET = "anchor_preset"
        private const val KEY_ZOOM_LEVEL = "zoom_level"
        private const val KEY_TOUCH_FORWARDING = "touch_forwarding_enabled"
        private const val KEY_TRACKPAD_ONLY = "trackpad_only_mode"
        private const val KEY_TRACKPAD_SENSITIVITY = "trackpad_sensitivity"

        // Legacy keys for migration
        private const val KEY_X_PERCENT = "x_percent"
        private const val KEY_Y_PERCENT = "y_percent"
        private const val KEY_WIDTH_PERCENT = "width_percent"
        private const val KEY_HEIGHT_PERCENT = "height_percent"
    }
}
