/*
 * Zero-argument callback that calls clearCustomFont on the bound SettingsViewModel.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 matches Function0, so the callback takes no input at all.
 */
internal class OnCustomFontCleared(receiver: SettingsViewModel) :
    FunctionReferenceImpl(
        0,
        receiver,
        SettingsViewModel::class.java,
        "clearCustomFont",
        "clearCustomFont()V",
        0
    ),
    Function0<Any?> {
    override fun invoke() {
        (this.receiver as SettingsViewModel).clearCustomFont()
    }
}
