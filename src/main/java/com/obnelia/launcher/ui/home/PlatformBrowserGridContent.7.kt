package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

// Shows the card title either centered or as the fallback title layout.
@Composable
private fun showTitleFallback(
    showTitle: Boolean,
    scope: BoxScope,
    title: String,
    subtitle: String,
    label: String,
    lines: Int,
) {
    // Both branches receive identical arguments; only the layout differs.
    if (showTitle) {
        PlatformGridCardCenteredTitle(scope, title, subtitle, label, lines)
    } else {
        PlatformGridCardTitleFallback(scope, title, subtitle, label, lines)
    }
}

fun isUniformHighlightRing(ringData: OutlineRingData): Boolean {
    // Either count reaching two is enough; one component with one hole returns false.
    return ringData.componentCount >= 2 || ringData.holeCount >= 2
}
