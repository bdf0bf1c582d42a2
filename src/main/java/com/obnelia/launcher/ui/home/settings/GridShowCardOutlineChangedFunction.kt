/*
 * Wraps setGridShowCardOutline of a bound SettingsViewModel as a Boolean function.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The arguments give arity 1, the bound model, the owner class, the setter name and its
 * descriptor, where Z is boolean and V is void.
 */
internal class GridShowCardOutlineChangedFunction(model: Any) :
    FunctionReferenceImpl(
        1,
        model,
        SettingsViewModel::class.java,
        "setGridShowCardOutline",
        "setGridShowCardOutline(Z)V",
        0,
    ),
    Function1<Boolean, Any?> {
    override fun invoke(p0: Boolean) {
        (receiver as SettingsViewModel).setGridShowCardOutline(p0)
    }
}
