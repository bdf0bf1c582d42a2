/*
 * Bundles one gamepad action: a required label and click handler, an optional key, hint, prompt or
 * icon, and a long-click handler, plus a click sound that defaults to Select and may be null.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import com.obnelia.launcher.audio.SoundEvent
import com.obnelia.launcher.input.ControllerPrompt

data class GamepadAction(
    val label: String,
    val key: String = "",
    val hint: String? = null,
    val hintPrompt: ControllerPrompt? = null,
    val hintIcon: ImageVector? = null,
    val icon: (@Composable () -> Unit)? = null,
    val onClick: () -> Unit,
    val onLongClick: (() -> Unit)? = null,
    val clickSound: SoundEvent? = SoundEvent.Select,
)
