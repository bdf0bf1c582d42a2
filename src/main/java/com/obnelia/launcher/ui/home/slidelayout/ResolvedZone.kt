package com.obnelia.launcher.ui.home.slidelayout

/** One positioned zone: a rect plus how its content sits inside it. */
data class ResolvedZone(
    val left: Float,
    val top: Float,
    val width: Float,
    val height: Float,
    val align: SlideAnchor,
    val gap: SlideGap,
    val inset: SlideInset,
    val rows: List<ResolvedRow>,
)
