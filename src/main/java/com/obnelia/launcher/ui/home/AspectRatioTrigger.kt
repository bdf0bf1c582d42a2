/*
 * Draws the full-width, rounded trigger of an aspect-ratio dropdown as a Surface filled with the
 * theme's surfaceVariant colour, showing selectedText through AspectRatioTriggerContent. The
 * constructor fixes the corner radius, padding, sound manager and optional focus target, while
 * each invoke call supplies the caller's modifier, the expanded flag and the click callback.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick

/**
 * When focusRequester is null, the trigger gets no focus target from this class.
 */
internal class AspectRatioTrigger(
    private val dropdownCorner: androidx.compose.ui.unit.Dp,
    private val focusRequester: androidx.compose.ui.focus.FocusRequester?,
    private val soundManager: SoundManager,
    private val horizontalPadding: androidx.compose.ui.unit.Dp,
    private val verticalPadding: androidx.compose.ui.unit.Dp,
    private val selectedText: String,
) {
    @Composable
    operator fun invoke(triggerModifier: Modifier, expanded: Boolean, onClick: () -> Unit) {
        val triggerShape = RoundedCornerShape(dropdownCorner)
        val menuBackground = MaterialTheme.colorScheme.surfaceVariant
        // The modifier chain keeps a fixed order: full width, then the optional focus target, then
        // the caller's triggerModifier, with the click modifier appended last at the Surface.
        val baseTriggerModifier = Modifier
            .fillMaxWidth()
            .then(focusRequester?.let { Modifier.focusRequester(it) } ?: Modifier)
            .then(triggerModifier)
        // Sound-backed click handling is attached only while expanded is true. When it is false,
        // the plain Modifier adds nothing, so this code gives the Surface no click handler.
        val clickableTriggerModifier = if (expanded) {
            Modifier.settingsInteractiveClick(
                soundManager = soundManager,
                shape = RoundedCornerShape(dropdownCorner),
                onClick = onClick,
            )
        } else {
            Modifier
        }

        // Shape and colour are passed both here and to the click modifier, so the click area has
        // the same rounded corners as the visible trigger.
        Surface(
            modifier = baseTriggerModifier.then(clickableTriggerModifier),
            shape = triggerShape,
            color = menuBackground,
            content = { AspectRatioTriggerContent(horizontalPadding, verticalPadding, selectedText) },
        )
    }
}
