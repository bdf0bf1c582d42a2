/*
 * Wraps setGridPaneShowLogo of a bound PaneMediaSettingsWriter as a function that takes the new
 * Boolean logo toggle.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.PaneMediaSettingsWriter
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class GridPaneShowLogoChangedFunction(model: Any) :
    FunctionReferenceImpl(
        1,
        model,
        PaneMediaSettingsWriter::class.java,
        "setGridPaneShowLogo",
        "setGridPaneShowLogo(Z)V",
        0,
    ),
    Function1<Boolean, Any?> {
    /**
     * Forwards the value unchanged. The result is Unit even though the Function1 type allows Any?.
     */
    override fun invoke(p0: Boolean) {
        (receiver as PaneMediaSettingsWriter).setGridPaneShowLogo(p0)
    }
}
