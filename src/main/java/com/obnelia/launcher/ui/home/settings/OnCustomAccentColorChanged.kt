/*
 * Lets settings code hand a Compose Color to setCustomAccentColor on a bound SettingsViewModel
 * through a one-argument callback.
 */
package com.obnelia.launcher.ui.home.settings

import androidx.compose.ui.graphics.Color
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Color is an inline value class, so the JVM signature carries a mangled name suffix and takes a
 * long (J).
 */
internal class OnCustomAccentColorChanged(receiver: SettingsViewModel) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "setCustomAccentColor",
        "setCustomAccentColor-8_81llA(J)V",
        0
    ),
    Function1<Color, Any?> {
    override fun invoke(p1: Color) {
        (this.receiver as SettingsViewModel).setCustomAccentColor(p1)
    }
}
