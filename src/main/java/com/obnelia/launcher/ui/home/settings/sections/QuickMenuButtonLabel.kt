/*
 * Builds the label for an ActionKey from its key code through controllerPromptLabelFor, not from
 * the key's own name.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.Composable

import com.obnelia.launcher.input.ActionKey
import com.obnelia.launcher.ui.components.controllerPromptLabelFor

internal object QuickMenuButtonLabel {
    @Composable
    operator fun invoke(it: ActionKey): String = controllerPromptLabelFor(it.keyCode)
}
