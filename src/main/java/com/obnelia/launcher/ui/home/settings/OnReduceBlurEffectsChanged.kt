/*
 * Bound Boolean callback that forwards the reduce-blur-effects choice to setReduceBlurEffects on a
 * SettingsViewModel.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnReduceBlurEffectsChanged(receiver: SettingsViewModel) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "setReduceBlurEffects",
        "setReduceBlurEffects(Z)V",
        0
    ),
    Function1<Boolean, Any?> {
    /**
     * Returns nothing, and the Boolean is passed through as received.
     */
    override fun invoke(p1: Boolean) {
        (this.receiver as SettingsViewModel).setReduceBlurEffects(p1)
    }
}
