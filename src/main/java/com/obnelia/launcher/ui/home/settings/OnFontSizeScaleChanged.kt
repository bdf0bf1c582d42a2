/*
 * Wraps setFontSizeScale of one SettingsViewModel as a Float callback for font size changes.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnFontSizeScaleChanged(receiver: SettingsViewModel) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "setFontSizeScale",
        "setFontSizeScale(F)V",
        0
    ),
    Function1<Float, Any?> {
    /**
     * The scale is forwarded unchanged, and no bounds are applied here.
     */
    override fun invoke(p1: Float) {
        (this.receiver as SettingsViewModel).setFontSizeScale(p1)
    }
}
