/*
 * Wraps a Material 3 filled Button as a parameterless composable object: every constructor
 * argument is captured once and read when invoke runs, so the instance can be handed to any slot
 * typed as a no-argument composable. A click plays the selection sound, then performs haptic
 * feedback on the given view with clickHapticConstant, and only then calls onClick. The button's
 * interior comes from SettingsActionButtonContent, with compactStyling passed as isCompactMode.
 */
package com.obnelia.launcher.ui.home.settings

import android.view.View
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.input.ControllerPrompt

private class SettingsFilledActionButtonContainer(
    private val containerColor: Color,
    private val soundManager: SoundManager,
    private val view: View,
    private val clickHapticConstant: Int,
    private val onClick: () -> Unit,
    private val sharedModifier: Modifier,
    private val enabled: Boolean,
    private val shape: RoundedCornerShape,
    private val contentPadding: PaddingValues,
    private val text: String,
    private val icon: ImageVector,
    private val contentDescription: String,
    private val buttonHintPrompt: ControllerPrompt,
    private val resolvedTextStyle: TextStyle,
    private val maxLines: Int,
    private val compactStyling: Boolean
) : @Composable () -> Unit {
    /**
     * Only the container color is overridden. Every other color, including the disabled ones used
     * when enabled is false, comes from ButtonDefaults.buttonColors.
     */
    @Composable
    override fun invoke() {
        // sharedModifier is applied to the button as is, with no focus modifiers added here.
        Button(
            onClick = {
                soundManager.playSelectionSound()
                view.performHapticFeedback(clickHapticConstant)
                onClick()
            },
            modifier = sharedModifier,
            enabled = enabled,
            shape = shape,
            colors = ButtonDefaults.buttonColors(
                containerColor = containerColor
            ),
            contentPadding = contentPadding
        ) {
            // The text, icon, description, prompt, style and line limit are forwarded unchanged.
            // buttonHintPrompt becomes prompt and resolvedTextStyle becomes textStyle.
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
