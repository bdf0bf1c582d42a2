/*
 * Adapts SettingsActions.onPlatformBrowserGridCardShapeChanged into a one-argument function of
 * PlatformGridCardShape on a fixed receiver.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.SettingsActions
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The "L...;" part of the descriptor is the JVM form of PlatformGridCardShape, and because it is a
 * plain string it must be edited by hand if that type moves.
 */
private class OnPlatformBrowserGridCardShapeChangedReference(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    SettingsActions::class.java,
    "onPlatformBrowserGridCardShapeChanged",
    "onPlatformBrowserGridCardShapeChanged(Lcom/obnelia/launcher/ui/home/PlatformGridCardShape;)V",
    0
), (PlatformGridCardShape) -> Any? {
    override fun invoke(p1: PlatformGridCardShape) {
        (receiver as SettingsActions).onPlatformBrowserGridCardShapeChanged(p1)
    }
}
