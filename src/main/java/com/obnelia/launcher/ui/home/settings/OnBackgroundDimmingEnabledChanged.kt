/*
 * Bound Boolean callback that forwards the background dimming switch to
 * setBackgroundDimmingEnabled on a SettingsViewModel.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The receiver, owner class, method name and JVM signature passed to FunctionReferenceImpl
 * identify the method this reference stands for.
 */
internal class OnBackgroundDimmingEnabledChanged(receiver: SettingsViewModel) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "setBackgroundDimmingEnabled",
        "setBackgroundDimmingEnabled(Z)V",
        0
    ),
    Function1<Boolean, Any?> {
    override fun invoke(p1: Boolean) {
        (this.receiver as SettingsViewModel).setBackgroundDimmingEnabled(p1)
    }
}
