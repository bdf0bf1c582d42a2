/*
 * Wraps setGridMetadataFields of a bound SettingsViewModel as a function that passes on the chosen
 * set of GameMetadataField values.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor uses the erased java.util.Set type, since JVM signatures carry no element type.
 */
internal class GridMetadataFieldsChangedFunction(model: Any) :
    FunctionReferenceImpl(
        1,
        model,
        SettingsViewModel::class.java,
        "setGridMetadataFields",
        "setGridMetadataFields(Ljava/util/Set;)V",
        0,
    ),
    Function1<Set<GameMetadataField>, Any?> {
    override fun invoke(p0: Set<GameMetadataField>) {
        (this.receiver as SettingsViewModel).setGridMetadataFields(p0)
    }
}
