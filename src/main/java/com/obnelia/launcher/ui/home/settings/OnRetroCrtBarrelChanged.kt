/*
 * Wraps setRetroCrtBarrel of a bound SettingsViewModel as a Float callback.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnRetroCrtBarrelChanged(receiver: SettingsViewModel) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "setRetroCrtBarrel",
        "setRetroCrtBarrel(F)V",
        0
    ),
    Function1<Float, Any?> {
    /**
     * The Float is forwarded without scaling or clamping, so the view model gets the raw value
     * from the caller.
     */
    override fun invoke(p1: Float) {
        (this.receiver as SettingsViewModel).setRetroCrtBarrel(p1)
    }
}
