/*
 * Supplies a button's label as a composable taking a RowScope. invoke passes the seven captured
 * values straight to SettingsActionButtonContent, mapping buttonHintPrompt to prompt,
 * resolvedTextStyle to textStyle and compactStyling to isCompactMode.
 */
package com.obnelia.launcher.ui.home.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import com.obnelia.launcher.input.ControllerPrompt

/**
 * Matching the (RowScope) -> Unit type lets an instance stand in for the trailing content lambda
 * of Material buttons, which runs in a RowScope.
 */
private class SettingsFilledActionButtonLabel(
    private val text: String,
    private val icon: ImageVector,
    private val contentDescription: String,
    private val buttonHintPrompt: ControllerPrompt,
    private val resolvedTextStyle: TextStyle,
    private val maxLines: Int,
    private val compactStyling: Boolean
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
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
