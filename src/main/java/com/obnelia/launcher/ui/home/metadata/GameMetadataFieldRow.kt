package com.obnelia.launcher.ui.home.metadata

/** One selectable field row with its toggle callback. */
data class GameMetadataFieldRow(
    val field: GameMetadataField,
    val checked: Boolean,
    val onCheckedChange: (Boolean) -> Unit,
)
