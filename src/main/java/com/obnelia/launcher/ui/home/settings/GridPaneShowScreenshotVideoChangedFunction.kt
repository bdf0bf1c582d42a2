/*
 * Wraps setGridPaneShowScreenshotVideo of a bound PaneMediaSettingsWriter as a single-argument
 * Boolean function for the grid pane settings.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.PaneMediaSettingsWriter
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class GridPaneShowScreenshotVideoChangedFunction(model: Any) :
    FunctionReferenceImpl(
        1,
        model,
        PaneMediaSettingsWriter::class.java,
        "setGridPaneShowScreenshotVideo",
        "setGridPaneShowScreenshotVideo(Z)V",
        0,
    ),
    Function1<Boolean, Any?> {
    /**
     * Passes the value straight through with no check; any receiver other than a
     * PaneMediaSettingsWriter throws ClassCastException here.
     */
    override fun invoke(p0: Boolean) {
        (receiver as PaneMediaSettingsWriter).setGridPaneShowScreenshotVideo(p0)
    }
}
