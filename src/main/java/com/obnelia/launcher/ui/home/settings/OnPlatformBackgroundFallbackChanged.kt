/*
 * Passes the PlatformBackgroundFallback picked in settings to setPlatformBackgroundFallback on one
 * bound SettingsViewModel, as a one-argument callback.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.background.PlatformBackgroundFallback
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * FunctionReferenceImpl gets arity 1, the receiver, the owner class, the method name and a JVM
 * descriptor that names the fully qualified fallback type.
 */
internal class OnPlatformBackgroundFallbackChanged(receiver: SettingsViewModel) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "setPlatformBackgroundFallback",
        "setPlatformBackgroundFallback(Lcom/obnelia/launcher/ui/home/background/PlatformBackgroundFallback;)V",
        0
    ),
    Function1<PlatformBackgroundFallback, Any?> {
    override fun invoke(p1: PlatformBackgroundFallback) {
        (this.receiver as SettingsViewModel).setPlatformBackgroundFallback(p1)
    }
}
