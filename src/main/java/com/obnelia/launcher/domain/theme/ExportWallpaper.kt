package com.obnelia.launcher.domain.theme

/**
 * The wallpapers offered for export: an optional primary and an optional
 * secondary wallpaper URI.
 */
data class ExportWallpaper(
    val primaryUri: String? = null,
    val secondaryUri: String? = null,
) {
    val isEmpty: Boolean get() = primaryUri == null && secondaryUri == null

    /**
     * Primary comes first and nulls are dropped, so this holds zero to two URIs.
     */
    val uris: List<String> get() = listOfNotNull(primaryUri, secondaryUri)
}
