/*
 * Bound callback that passes the BackgroundStyle picked in settings to setBackgroundStyle on one
 * SettingsViewModel.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.background.BackgroundStyle
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The signature string carries the exact JVM descriptor, with BackgroundStyle fully qualified, so
 * the reference describes the right overload.
 */
internal class OnBackgroundStyleChanged(receiver: SettingsViewModel) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "setBackgroundStyle",
        "setBackgroundStyle(Lcom/obnelia/launcher/ui/home/background/BackgroundStyle;)V",
        0
    ),
    Function1<BackgroundStyle, Any?> {
    override fun invoke(p1: BackgroundStyle) {
        (this.receiver as SettingsViewModel).setBackgroundStyle(p1)
    }
}
