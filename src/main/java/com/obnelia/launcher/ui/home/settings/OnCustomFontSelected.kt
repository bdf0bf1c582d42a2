/*
 * Two-argument callback that hands a selected font's Uri and a String to setCustomFont on the
 * bound SettingsViewModel.
 */
package com.obnelia.launcher.ui.home.settings

import android.net.Uri
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnCustomFontSelected(receiver: SettingsViewModel) :
    FunctionReferenceImpl(
        2,
        receiver,
        SettingsViewModel::class.java,
        "setCustomFont",
        "setCustomFont(Landroid/net/Uri;Ljava/lang/String;)V",
        0
    ),
    Function2<Uri, String, Any?> {
    /**
     * Both arguments go through in the same order, the Uri first and the String second.
     */
    override fun invoke(p1: Uri, p2: String) {
        (this.receiver as SettingsViewModel).setCustomFont(p1, p2)
    }
}
