package com.obnelia.launcher.managers

/**
 * fileBaseName is the base file name used for each slot's wallpaper.
 */
enum class WallpaperSlot(
    val fileBaseName: String,
) {
    Primary("wallpaper"),
    Secondary("wallpaper_secondary"),
}
