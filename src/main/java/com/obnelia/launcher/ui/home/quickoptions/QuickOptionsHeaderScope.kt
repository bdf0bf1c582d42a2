package com.obnelia.launcher.ui.home.quickoptions

import androidx.compose.foundation.layout.LayoutScopeMarker
import androidx.compose.ui.Modifier

/**
 * The scope marker stops implicit use of an enclosing scope's receivers inside content.
 */
@LayoutScopeMarker
internal interface QuickOptionsHeaderScope {
    fun Modifier.headerPriority(priority: QuickOptionsHeaderPriority): Modifier
}
