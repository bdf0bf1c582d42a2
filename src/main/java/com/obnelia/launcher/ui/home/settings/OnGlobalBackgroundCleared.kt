/*
 * Zero-argument callback bound to a ScrapingViewModel, not a SettingsViewModel, that calls
 * removeGlobalBackground.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.ScrapingViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnGlobalBackgroundCleared(receiver: ScrapingViewModel) :
    FunctionReferenceImpl(
        0,
        receiver,
        ScrapingViewModel::class.java,
        "removeGlobalBackground",
        "removeGlobalBackground()V",
        0
    ),
    Function0<Any?> {
    /**
     * The cast targets ScrapingViewModel to match the receiver type that the constructor takes.
     */
    override fun invoke() {
        (this.receiver as ScrapingViewModel).removeGlobalBackground()
    }
}
