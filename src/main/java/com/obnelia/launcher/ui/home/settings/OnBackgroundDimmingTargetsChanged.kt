/*
 * Forwards the set of strings chosen as background dimming targets to setBackgroundDimmingTargets
 * of the bound SettingsViewModel.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnBackgroundDimmingTargetsChanged(receiver: SettingsViewModel) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "setBackgroundDimmingTargets",
        "setBackgroundDimmingTargets(Ljava/util/Set;)V",
        0
    ),
    Function1<Set<String>, Any?> {
    /**
     * The cast relies on the constructor accepting only a SettingsViewModel as the receiver.
     */
    override fun invoke(p1: Set<String>) {
        (this.receiver as SettingsViewModel).setBackgroundDimmingTargets(p1)
    }
}
