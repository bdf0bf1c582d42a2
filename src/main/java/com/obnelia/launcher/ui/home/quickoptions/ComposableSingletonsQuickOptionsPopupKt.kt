package com.obnelia.launcher.ui.home.quickoptions

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.obnelia.launcher.ui.home.ViewSettingsSaveErrorNotice

/**
 * Holds the Quick Options popup's composable lambda as a singleton.
 * The lambda shows the view-settings save error notice.
 */
@Suppress("NonSkippableComposable")
object ComposableSingletonsQuickOptionsPopupKt {
    @JvmField
    val lambda1: @Composable ColumnScope.() -> Unit = @Composable {
        // Passes true unconditionally; as an object field, this one lambda instance serves every
        // caller.
        ViewSettingsSaveErrorNotice(true)
    }
}
