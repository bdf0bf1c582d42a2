package com.obnelia.launcher.ui.home

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp

/**
 * descriptionTextStyle defaults to the textStyle passed in, so overriding only textStyle also
 * changes the description's style.
 */
data class GameMetadataPanelStyle(
    val textStyle: TextStyle,
    val fullWidthSparseRows: Boolean = false,
    val descriptionTextStyle: TextStyle = textStyle,
    val iconSize: Dp = GameMetadataPanelDefaults.IconSize,
    val iconTextSpacing: Dp = GameMetadataPanelDefaults.IconTextSpacing,
    val fieldSpacing: Dp = GameMetadataPanelDefaults.FieldSpacing,
    val columnSpacing: Dp = GameMetadataPanelDefaults.ColumnSpacing,
    /**
     * Upper bound for the description body height.
     */
    val descriptionMaxHeight: Dp? = GameMetadataPanelDefaults.DescriptionMaxHeight,
    /**
     * Fixed height for the description body; null when the description is not given a fixed size.
     */
    val descriptionFixedHeight: Dp? = null,
    // Whether the description expands to fill the height left over in the panel.
    val descriptionFillsAvailableHeight: Boolean = false,
    val textAlpha: Float = 1f,
    val iconAlpha: Float = 0.5f,
    // Panel fill behind the fields; null draws none (e.g. when the panel sits inside a card).
    val background: Color? = null,
    // Whether the panel takes the full height it is given.
    val fillHeight: Boolean = false,
) {
    companion object {
        /**
         * Composable because it reads MaterialTheme.typography, which is only available inside a
         * composition.
         */
        @Composable
        fun default(): GameMetadataPanelStyle = GameMetadataPanelStyle(
            textStyle = MaterialTheme.typography.bodySmall,
        )
    }
}
