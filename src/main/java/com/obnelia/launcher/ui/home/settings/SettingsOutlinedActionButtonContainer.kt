/*
 * Builds a Material 3 OutlinedButton as a parameterless composable object whose behaviour is fixed
 * by its constructor arguments. The caller's modifier is extended, in order, with an optional
 * focus requester, a focus haptic modifier and the settings outlined focus modifier. That last
 * modifier receives the sound manager, focus node id, shape and resolved minimum height. One
 * interactionSource is given both to the button and to rememberSettingsOutlinedActionButtonBorder,
 * so the border is computed from the interactions the button itself emits. The label is rendered
 * by SettingsActionButtonContent.
 */
package com.obnelia.launcher.ui.home.settings

import android.view.View
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.input.ControllerPrompt
import com.obnelia.launcher.ui.modifiers.settingsOutlinedActionButtonFocus

/**
 * Unlike the filled container, click sound and haptics can be switched off. A separate nullable
 * focusHapticConstant is also passed on for focus feedback.
 */
private class SettingsOutlinedActionButtonContainer(
    private val contentColor: Color?,
    private val interactionSource: MutableInteractionSource,
    private val enabled: Boolean,
    private val modifier: Modifier,
    private val focusRequester: FocusRequester?,
    private val outlinedView: View,
    private val focusHapticConstant: Int?,
    private val soundManager: SoundManager,
    private val focusNodeId: String,
    private val shape: RoundedCornerShape,
    private val resolvedMinHeight: Dp,
    private val playClickFeedback: Boolean,
    private val clickHapticConstant: Int,
    private val onClick: () -> Unit,
    private val contentPadding: PaddingValues,
    private val text: String,
    private val icon: ImageVector,
    private val contentDescription: String,
    private val buttonHintPrompt: ControllerPrompt,
    private val resolvedTextStyle: TextStyle,
    private val maxLines: Int,
    private val compactStyling: Boolean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A non-null contentColor sets only the content color. When it is null, the complete
        // outlined defaults are used.
        val resolvedContentColor = contentColor
        // When focusRequester is null, an empty Modifier keeps the chain unchanged. The shape is
        // used both for the button outline and for the focus modifier, so the two stay in step.
        OutlinedButton(
            onClick = {
                // Sound and haptic feedback only when requested; the click itself always fires.
                if (playClickFeedback) {
                    // The click haptic uses clickHapticConstant, not the focus constant, and only
                    // runs when playClickFeedback is true.
                    soundManager.playSelectionSound()
                    outlinedView.performHapticFeedback(clickHapticConstant)
                }
                onClick()
            },
            modifier = modifier
                    .then(focusRequester?.let { Modifier.focusRequester(it) } ?: Modifier)
                    .settingsActionButtonFocusHaptic(outlinedView, focusHapticConstant)
                    .settingsOutlinedActionButtonFocus(
                soundManager = soundManager,
                focusNodeId = focusNodeId,
                shape = shape,
                minHeight = resolvedMinHeight
            ),
            enabled = enabled,
            shape = shape,
            colors = if (resolvedContentColor != null) {
                ButtonDefaults.outlinedButtonColors(
                    contentColor = resolvedContentColor
                )
            } else {
                ButtonDefaults.outlinedButtonColors()
            },
            border = rememberSettingsOutlinedActionButtonBorder(
                interactionSource = interactionSource,
                enabled = enabled
            ),
            contentPadding = contentPadding,
            interactionSource = interactionSource
        ) {
            // Content values are forwarded with the same name mapping as the filled container:
            // buttonHintPrompt becomes prompt and compactStyling becomes isCompactMode.
            SettingsActionButtonContent(
                text = text,
                icon = icon,
                contentDescription = contentDescription,
                prompt = buttonHintPrompt,
                textStyle = resolvedTextStyle,
                maxLines = maxLines,
                isCompactMode = compactStyling
            )
        }
    }
}
