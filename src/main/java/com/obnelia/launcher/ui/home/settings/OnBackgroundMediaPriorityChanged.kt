/*
 * Wraps setBackgroundMediaPriority as a one-argument callback taking a List of strings, bound to
 * one SettingsViewModel.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnBackgroundMediaPriorityChanged(receiver: SettingsViewModel) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "setBackgroundMediaPriority",
        "setBackgroundMediaPriority(Ljava/util/List;)V",
        0
    ),
    Function1<List<String>, Any?> {
    /**
     * A List rather than a Set is taken here, so element order and any repeats reach the view
     * model as given.
     */
    override fun invoke(p1: List<String>) {
        (this.receiver as SettingsViewModel).setBackgroundMediaPriority(p1)
    }
}
