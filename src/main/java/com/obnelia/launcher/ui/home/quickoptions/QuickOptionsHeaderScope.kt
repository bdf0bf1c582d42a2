package com.obnelia.launcher.ui.home.quickoptions

import androidx.compose.foundation.layout.LayoutScopeMarker
import androidx.compose.ui.Modifier

/**
 * The scope marker stops implicit use of an enclosing scope's receivers inside content.
 */
@LayoutScopeMarker
interface QuickOptionsHeaderScope {
    fun Modifier.headerPriority(priority: QuickOptionsHeaderPriority): Modifier
}

/** [modifier] tagged with the [priority] its header child keeps when the row runs out of width. */
fun QuickOptionsHeaderScope.headerPriority(modifier: Modifier, priority: QuickOptionsHeaderPriority): Modifier =
    modifier.headerPriority(priority)
