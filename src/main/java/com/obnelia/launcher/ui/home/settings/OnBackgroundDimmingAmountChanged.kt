/*
 * Turns setBackgroundDimmingAmount on one SettingsViewModel into a Float callback for the settings
 * screen.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnBackgroundDimmingAmountChanged(receiver: SettingsViewModel) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "setBackgroundDimmingAmount",
        "setBackgroundDimmingAmount(F)V",
        0
    ),
    Function1<Float, Any?> {
    /**
     * The amount is passed on without clamping, so any limit on its range has to be applied by the
     * view model.
     */
    override fun invoke(p1: Float) {
        (this.receiver as SettingsViewModel).setBackgroundDimmingAmount(p1)
    }
}
