/*
 * Persists three dual-screen settings in a private SharedPreferences file: an enabled flag, a
 * swapped flag and the swap animation style. Each getter reads its key with a fallback, and each
 * setter writes one key with apply(). apply() updates the in-memory preferences at once and writes
 * to disk in the background, so a read right after a write sees the new value.
 */
package com.obnelia.launcher.data.preferences

import android.content.Context
import android.content.SharedPreferences

import com.obnelia.launcher.ui.dualscreen.ScreenSwapStyle

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Preferences manager for dual screen settings
 */
@Singleton
class DualScreenPreferences @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Opened lazily on first access, so constructing the singleton does not touch the preferences
     * file.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun isDualScreenEnabled(): Boolean {
        return prefs.getBoolean(KEY_DUAL_SCREEN_ENABLED, false)
    }

    fun setDualScreenEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_DUAL_SCREEN_ENABLED, enabled).apply()
    }

    fun isScreenSwapped(): Boolean {
        return prefs.getBoolean(KEY_SCREEN_SWAPPED, false)
    }

    fun setScreenSwapped(swapped: Boolean) {
        prefs.edit().putBoolean(KEY_SCREEN_SWAPPED, swapped).apply()
    }

    /**
     * Get screen swap animation style from preferences
     * @return ScreenSwapStyle enum value, defaults to ScreenSwapStyle.default
     */
    fun getScreenSwapAnimationStyle(): ScreenSwapStyle {
        // The style is stored as the enum name; a missing key, or a name that matches no entry,
        // yields ScreenSwapStyle.default rather than an exception.
        val styleName = prefs.getString(KEY_SCREEN_SWAP_ANIMATION_STYLE, null)
            ?: return ScreenSwapStyle.default
        return ScreenSwapStyle.entries.find { it.name == styleName } ?: ScreenSwapStyle.default
    }

    /**
     * Set screen swap animation style in preferences
     * @param style ScreenSwapStyle enum value
     */
    fun setScreenSwapAnimationStyle(style: ScreenSwapStyle) {
        prefs.edit().putString(KEY_SCREEN_SWAP_ANIMATION_STYLE, style.name).apply()
    }

    companion object {
        private const val PREFS_NAME = "dual_screen_prefs"
        private const val KEY_DUAL_SCREEN_ENABLED = "dual_screen_enabled"
        private const val KEY_SCREEN_SWAPPED = "screen_swapped"
        private const val KEY_SCREEN_SWAP_ANIMATION_STYLE = "screen_swap_animation_style"
    }
}
