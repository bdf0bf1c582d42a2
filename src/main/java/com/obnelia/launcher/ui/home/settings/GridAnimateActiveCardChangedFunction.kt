/*
 * Turns setGridAnimateActiveCard on a bound SettingsViewModel into a one-argument Boolean function
 * object for a settings control.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class GridAnimateActiveCardChangedFunction(model: Any) :
    FunctionReferenceImpl(
        1,
        model,
        SettingsViewModel::class.java,
        "setGridAnimateActiveCard",
        "setGridAnimateActiveCard(Z)V",
        0,
    ),
    Function1<Boolean, Any?> {
    /**
     * Works only when the model given at construction is a SettingsViewModel; any other type makes
     * this cast throw ClassCastException.
     */
    override fun invoke(p0: Boolean) {
        (receiver as SettingsViewModel).setGridAnimateActiveCard(p0)
    }
}
