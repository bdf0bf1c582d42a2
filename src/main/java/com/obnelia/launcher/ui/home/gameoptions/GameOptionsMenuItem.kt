package com.obnelia.launcher.ui.home.gameoptions

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Data class representing a game options menu item
 */
data class GameOptionsMenuItem(
    @StringRes val labelRes: Int,
    val icon: ImageVector? = null,
    val onClick: () -> Unit
)
