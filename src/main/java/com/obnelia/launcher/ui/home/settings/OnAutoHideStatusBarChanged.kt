/*
 * Turns SettingsViewModel.setAutoHideStatusBar into a one-argument Boolean callback bound to a
 * single view model instance.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 and a JVM signature taking Z, a primitive boolean, describe which method the reference
 * stands for.
 */
internal class OnAutoHideStatusBarChanged(receiver: SettingsViewModel) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "setAutoHideStatusBar",
        "setAutoHideStatusBar(Z)V",
        0
    ),
    Function1<Boolean, Any?> {
    override fun invoke(p1: Boolean) {
        (this.receiver as SettingsViewModel).setAutoHideStatusBar(p1)
    }
}
