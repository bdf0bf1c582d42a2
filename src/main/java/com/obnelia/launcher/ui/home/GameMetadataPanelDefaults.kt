package com.obnelia.launcher.ui.home

import androidx.compose.ui.unit.dp

/** Shared size and alpha values for the game metadata panel. */
object GameMetadataPanelDefaults {
    val DescriptionMaxHeight = 80.dp
    val IconSize = 14.dp
    val IconTextSpacing = 4.dp
    val FieldSpacing = 4.dp
    val ColumnSpacing = 8.dp
    /**
     * Icons draw at half opacity, text fully opaque.
     */
    const val IconAlpha = 0.5f
    const val TextAlpha = 1.0f
}
