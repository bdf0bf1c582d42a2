package com.obnelia.launcher.domain.theme

/**
 * A typed manifest draft for a theme pack export.
 */
data class ThemePackManifestDraft(
    val schemaVersion: Int,
    val id: String,
    val name: String,
    val author: String,
    val description: String?,
    val version: Int,
    val contains: List<ThemeComponentType>,
    val components: Map<ThemeComponentType, PlannedComponent>,
    val overlays: Map<String, PlannedOverlay>,
    val credits: List<ThemeCredit>,
    val derivedFrom: List<String>,
    val settingsPreset: ExportSettingsPreset?,
    val canvas: PlannedCanvas? = null,
    val wallpaper: PlannedWallpaper? = null,
    val font: PlannedFont? = null,
)
