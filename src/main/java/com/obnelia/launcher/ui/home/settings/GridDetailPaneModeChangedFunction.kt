/*
 * Wraps setGridDetailPaneMode of a bound SettingsViewModel as a function that forwards the chosen
 * GridDetailPaneMode.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.GridDetailPaneMode
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor string spells out GridDetailPaneMode by its full JVM class path. It is plain
 * text, so renaming the type or the setter does not update it.
 */
internal class GridDetailPaneModeChangedFunction(model: Any) :
    FunctionReferenceImpl(
        1,
        model,
        SettingsViewModel::class.java,
        "setGridDetailPaneMode",
        "setGridDetailPaneMode(Lcom/obnelia/launcher/ui/home/GridDetailPaneMode;)V",
        0,
    ),
    Function1<GridDetailPaneMode, Any?> {
    override fun invoke(p0: GridDetailPaneMode) {
        (receiver as SettingsViewModel).setGridDetailPaneMode(p0)
    }
}
