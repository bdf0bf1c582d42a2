/*
 * One resolved row: the gap before it, the gap between items, and its widgets.
 */
package com.obnelia.launcher.ui.home.slidelayout

data class ResolvedRow(
    val spacingBefore: SlideGap,
    val itemGap: SlideGap,
    val items: List<ResolvedWidget>,
)
