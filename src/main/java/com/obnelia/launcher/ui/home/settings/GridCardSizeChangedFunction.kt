/*
 * Wraps setGridCardSize of a bound SettingsViewModel as a function that takes the new Float card
 * size.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor (F)V records one float parameter and a void return, matching the Float argument
 * of invoke.
 */
internal class GridCardSizeChangedFunction(model: Any) :
    FunctionReferenceImpl(
        1,
        model,
        SettingsViewModel::class.java,
        "setGridCardSize",
        "setGridCardSize(F)V",
        0,
    ),
    Function1<Float, Any?> {
    override fun invoke(p0: Float) {
        (this.receiver as SettingsViewModel).setGridCardSize(p0)
    }
}
