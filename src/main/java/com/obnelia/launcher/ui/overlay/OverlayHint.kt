/*
 * Holds the data for one controller hint in an overlay: a prompt and label, an optional click
 * action, placement, priority, an optional second prompt with its join style, and a layout
 * callback.
 */
package com.obnelia.launcher.ui.overlay

import androidx.compose.ui.layout.LayoutCoordinates
import com.obnelia.launcher.input.ControllerPrompt

/**
 * With only prompt and label given, a hint has no click action, sits on the leading side, is
 * essential, and has no second prompt.
 */
data class OverlayHint(
    val prompt: ControllerPrompt,
    val label: String,
    val onClick: (() -> Unit)? = null,
    val side: OverlayHintSide = OverlayHintSide.Leading,
    val priority: OverlayHintPriority = OverlayHintPriority.Essential,
    val secondaryPrompt: ControllerPrompt? = null,
    val promptJoin: OverlayHintPromptJoin = OverlayHintPromptJoin.None,
    /** Optional callback fired with the hint's [LayoutCoordinates]. */
    val onGloballyPositioned: ((LayoutCoordinates) -> Unit)? = null,
)
