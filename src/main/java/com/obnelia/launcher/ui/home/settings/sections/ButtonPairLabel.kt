/*
 * Turns a HotkeyButtonPair into text by returning its displayName unchanged.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.Composable

import com.obnelia.launcher.input.HotkeyButtonPair

internal object ButtonPairLabel {
    @Composable
    operator fun invoke(it: HotkeyButtonPair): String = it.displayName
}
