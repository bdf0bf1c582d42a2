package com.obnelia.launcher.data.themes

/**
 * Relative paths of synced catalog preview and screenshot files.
 */
internal object ThemeCatalogMedia {
    const val DIR = "catalog-media"
    const val PREVIEW = "preview"
    const val MAX_SCREENSHOTS = 12

    fun previewPath(): String = "$DIR/$PREVIEW"

    fun shot(index: Int): String = "shot-$index"

    /**
     * screenshotPath(0) is "catalog-media/shot-0". Paths carry no file extension.
     */
    fun screenshotPath(index: Int): String = "$DIR/${shot(index)}"

    /** Marker file name recording a synced catalog version. */
    fun syncMarker(version: Int): String = "synced-v$version"

    /**
     * syncMarkerPath(3) is "catalog-media/synced-v3".
     */
    fun syncMarkerPath(version: Int): String = "$DIR/${syncMarker(version)}"
}
