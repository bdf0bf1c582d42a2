/*
 * Binds setFullscreenMode on a SettingsViewModel to a one-argument Boolean callback.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnFullscreenModeChanged(receiver: SettingsViewModel) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "setFullscreenMode",
        "setFullscreenMode(Z)V",
        0
    ),
    Function1<Boolean, Any?> {
    /**
     * Each call goes straight through to the view model with the given flag.
     */
    override fun invoke(p1: Boolean) {
        (this.receiver as SettingsViewModel).setFullscreenMode(p1)
    }
}
