/*
 * Bound callback that hands a Boolean from the background blur setting to setBackgroundBlurEnabled
 * on the given SettingsViewModel.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnBackgroundBlurEnabledChanged(receiver: SettingsViewModel) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "setBackgroundBlurEnabled",
        "setBackgroundBlurEnabled(Z)V",
        0
    ),
    Function1<Boolean, Any?> {
    /**
     * Nothing is returned, so any effect of the call comes from the view model alone.
     */
    override fun invoke(p1: Boolean) {
        (this.receiver as SettingsViewModel).setBackgroundBlurEnabled(p1)
    }
}
