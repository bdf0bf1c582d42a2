/*
 * Binds one SettingsViewModel so settings code can pass the chosen set of target strings to
 * setAutoHidePlatformsListTargets as a plain one-argument callback.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnAutoHidePlatformsListTargetsChanged(receiver: SettingsViewModel) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "setAutoHidePlatformsListTargets",
        "setAutoHidePlatformsListTargets(Ljava/util/Set;)V",
        0
    ),
    Function1<Set<String>, Any?> {
    /**
     * The stored receiver is cast back to SettingsViewModel, and the set is handed over as is.
     */
    override fun invoke(p1: Set<String>) {
        (this.receiver as SettingsViewModel).setAutoHidePlatformsListTargets(p1)
    }
}
