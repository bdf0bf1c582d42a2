package com.obnelia.launcher.domain.theme

/**
 * State captured before settings are applied so it can be restored. [capturedAtMs] is
 * caller-supplied.
 */
data class ThemeSettingsUndoSnapshot(
    val themeId: String,
    val themeName: String,
    val capturedAtMs: Long,
    val global: List<GlobalWrite>,
    val canvas: Map<String, String?> = emptyMap(),
    val wallpaper: Map<String, String?> = emptyMap(),
    val customFont: Map<String, String?> = emptyMap(),
) {
    /**
     * Counts only the four captured parts. The id, name and capture time never make a snapshot
     * non-empty.
     */
    val isEmpty: Boolean
        get() = global.isEmpty() && canvas.isEmpty() && wallpaper.isEmpty() && customFont.isEmpty()
}
