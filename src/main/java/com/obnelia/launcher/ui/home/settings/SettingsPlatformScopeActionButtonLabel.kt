/*
 * Provides button label content in the form a Material button's RowScope slot expects. invoke
 * forwards the captured text, icon, description, prompt, style, line limit and compact flag to
 * SettingsActionButtonContent, without using the received scope.
 */
package com.obnelia.launcher.ui.home.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import com.obnelia.launcher.input.ControllerPrompt

/**
 * The fields are fixed at construction, so each composition of invoke renders the same label until
 * a new instance is created.
 */
private class SettingsPlatformScopeActionButtonLabel(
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
