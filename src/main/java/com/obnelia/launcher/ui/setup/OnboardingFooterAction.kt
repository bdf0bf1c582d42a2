package com.obnelia.launcher.ui.setup

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Describes one footer button. [focusRequester] lets the screen move focus
 * onto the button.
 */
data class OnboardingFooterAction(
    val label: String,
    val onClick: () -> Unit,
    val enabled: Boolean = true,
    val focusRequester: FocusRequester? = null,
    val icon: ImageVector? = null
)
