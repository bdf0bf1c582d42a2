/*
 * Bundles a prompt style, default ABXY, with a face-button swap flag.
 */
package com.obnelia.launcher.ui.components

import com.obnelia.launcher.input.ControllerPromptStyle

data class ControllerPromptPreferences(
    val style: ControllerPromptStyle = ControllerPromptStyle.ABXY,
    val swapFaceButtons: Boolean = false,
)
