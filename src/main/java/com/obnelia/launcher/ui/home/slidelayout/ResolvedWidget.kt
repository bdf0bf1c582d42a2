package com.obnelia.launcher.ui.home.slidelayout

/**
 * Resolved widget ready to render. Carries the source [instance] it was resolved from.
 */
data class ResolvedWidget(
    val instance: SlideWidgetInstance,
    val address: SlideWidgetAddress,
    val logoExpanded: Boolean,
    val previewDraw: SlidePreviewDraw? = null,
    val placeholder: SlidePlaceholderReason? = null,
)
