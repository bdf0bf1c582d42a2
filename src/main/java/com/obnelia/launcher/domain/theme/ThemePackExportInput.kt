package com.obnelia.launcher.domain.theme

/**
 * Input to a theme-pack export: the pack metadata, the platform instances and
 * source packs to export, and optional settings, canvas, wallpaper and font data.
 */
data class ThemePackExportInput(
    val id: String,
    val name: String,
    val author: String,
    val description: String?,
    val version: Int,
    val platforms: List<ExportPlatform>,
    val sourcePacks: Map<String, ExportSourcePack>,
    val settingsPreset: ExportSettingsPreset? = null,
    val canvas: ExportCanvas? = null,
    val wallpaper: ExportWallpaper? = null,
    val font: ExportFont? = null,
    /** Component types to include in the output. Defaults to all types. */
    val includeTypes: Set<ThemeComponentType> = ThemeComponentType.entries.toSet(),
)
