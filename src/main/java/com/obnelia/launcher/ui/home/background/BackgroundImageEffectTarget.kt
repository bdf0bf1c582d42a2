package com.obnelia.launcher.ui.home.background

/**
 * The set of background surfaces that the blur + dim effect can be applied to
 * per-target.
 *
 * The [preferenceKey] string is the value stored inside the StringSet preference
 * of enabled targets.
 */
enum class BackgroundImageEffectTarget(val preferenceKey: String) {
    /**
     * These keys are persisted. Renaming one makes existing stored entries unknown, and
     * sanitizePreferenceKeys then drops them.
     */
    PlatformBackground("platform_background"),
    CustomWallpaper("custom_wallpaper"),
    SystemWallpaper("system_wallpaper"),
    Fanart("fanart"),
    Screenshot("screenshot"),
    Video("video"),
    ;

    /**
     * A null set falls back to the default. An empty stored set stays empty. Filtered results keep
     * the stored iteration order.
     */
    companion object {
        /** Set of valid keys, used to drop unknown values when reading stored prefs. */
        private val validKeys: Set<String> = entries.map { it.preferenceKey }.toSet()

        /** Returns the default enabled set (all targets). */
        fun defaultPreferenceKeys(): Set<String> = validKeys

        /**
         * Filters a stored StringSet down to keys we still recognize. Returns
         * [defaultWhenNull] when [keys] is null.
         */
        fun sanitizePreferenceKeys(
            keys: Set<String>?,
            defaultWhenNull: Set<String> = defaultPreferenceKeys(),
        ): Set<String> = if (keys == null) defaultWhenNull else keys.filterTo(LinkedHashSet()) { it in validKeys }
    }
}
