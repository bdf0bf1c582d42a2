/*
 * Bound one-argument callback that forwards the set of strings picked for background blur to
 * setBackgroundBlurTargets on a SettingsViewModel.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The signature string names java.util.Set, the JVM type behind the Kotlin Set parameter.
 */
internal class OnBackgroundBlurTargetsChanged(receiver: SettingsViewModel) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "setBackgroundBlurTargets",
        "setBackgroundBlurTargets(Ljava/util/Set;)V",
        0
    ),
    Function1<Set<String>, Any?> {
    override fun invoke(p1: Set<String>) {
        (this.receiver as SettingsViewModel).setBackgroundBlurTargets(p1)
    }
}
