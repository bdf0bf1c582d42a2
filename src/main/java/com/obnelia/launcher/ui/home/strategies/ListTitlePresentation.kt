package com.obnelia.launcher.ui.home.strategies

import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.text.style.TextAlign

/** Shared LIST-slot title alignment helpers; the title sits on the side away from the cover. */
internal fun listTitleContentAlignment(coverOnLeft: Boolean): Alignment =
    if (coverOnLeft) Alignment.CenterEnd else Alignment.CenterStart

/**
 * Mirrors listTitleContentAlignment, so the text hugs the edge away from the cover.
 */
internal fun listTitleTextAlignment(coverOnLeft: Boolean): TextAlign =
    if (coverOnLeft) TextAlign.End else TextAlign.Start

/**
 * The pivot sits on the edge away from the cover, vertically centred, so growth expands toward the
 * cover.
 */
internal fun listTitleGrowthOrigin(coverOnLeft: Boolean): TransformOrigin =
    TransformOrigin(pivotFractionX = if (coverOnLeft) 1f else 0f, pivotFractionY = 0.5f)
