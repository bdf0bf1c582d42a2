/*
 * Wraps setBackgroundBlurRadiusDp of one SettingsViewModel as a Float callback, so settings code
 * can report a new blur radius.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnBackgroundBlurRadiusChanged(receiver: SettingsViewModel) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "setBackgroundBlurRadiusDp",
        "setBackgroundBlurRadiusDp(F)V",
        0
    ),
    Function1<Float, Any?> {
    /**
     * The Float goes through unchanged, and no range check is made here.
     */
    override fun invoke(p1: Float) {
        (this.receiver as SettingsViewModel).setBackgroundBlurRadiusDp(p1)
    }
}
