/*
 * Wraps setGridPaneShowCover as a Boolean function bound to a PaneMediaSettingsWriter rather than
 * to SettingsViewModel.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.PaneMediaSettingsWriter
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class GridPaneShowCoverChangedFunction(model: Any) :
    FunctionReferenceImpl(
        1,
        model,
        PaneMediaSettingsWriter::class.java,
        "setGridPaneShowCover",
        "setGridPaneShowCover(Z)V",
        0,
    ),
    Function1<Boolean, Any?> {
    /**
     * The model passed in must be a PaneMediaSettingsWriter, or this cast throws
     * ClassCastException.
     */
    override fun invoke(p0: Boolean) {
        (receiver as PaneMediaSettingsWriter).setGridPaneShowCover(p0)
    }
}
