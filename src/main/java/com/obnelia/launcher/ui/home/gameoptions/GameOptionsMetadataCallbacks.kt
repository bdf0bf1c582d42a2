/*
 * Groups metadata editing actions as lambda properties: field and name edits, resets, entering and
 * leaving edit mode, and scraping.
 */
package com.obnelia.launcher.ui.home.gameoptions

interface GameOptionsMetadataCallbacks {
    val onMetadataChange: (MetadataField, String?) -> Unit
    val onNameChange: (String) -> Unit
    val onResetName: () -> Unit
    val onResetAllMetadata: () -> Unit
    val onEnterEdit: () -> Unit
    val onExitEdit: () -> Unit
    val onScrapeMetadata: () -> Unit
}
