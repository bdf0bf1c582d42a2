/*
 * Turns a ModifierKey into text by returning its displayName unchanged.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.Composable

import com.obnelia.launcher.input.ModifierKey

internal object ModifierKeyLabel {
    @Composable
    operator fun invoke(it: ModifierKey): String = it.displayName
}
