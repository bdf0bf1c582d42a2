@file:JvmName("PaneCoverTreatmentsKt")

package com.obnelia.launcher.ui.home.panemedia

/** The cover's corner radius in dp: the spec's cover-satellite radius when the cover shows as a
 *  satellite, [fullSizeRadiusDp] otherwise. */
internal fun paneCoverCornerRadiusDp(
    composition: PaneMediaComposition,
    spec: PaneMediaSpec,
    fullSizeRadiusDp: Float,
): Float = if (composition.showCoverSatellite) spec.coverSatelliteCornerRadiusDp else fullSizeRadiusDp

/**
 * Decides which cover treatments engage.
 *
 * The wobble fires only while the composition is cover-only and the active card animates; a
 * cover-only composition is also the card-flip source. The outline ring engages while outlines
 * are enabled and the cover is the centerpiece.
 */
internal fun paneCoverTreatments(
    animateActiveCard: Boolean,
    outlineEnabled: Boolean,
    composition: PaneMediaComposition,
): PaneCoverTreatments {
    // Computed once and shared, so wobble true always implies cardFlipSource true.
    val coverFill = isCoverOnlyComposition(composition)
    // outlineRing keys only on the centerpiece and the setting, not on cover-only, so it can
    // differ from cardFlipSource.
    return PaneCoverTreatments(
        wobble = animateActiveCard && coverFill,
        cardFlipSource = coverFill,
        outlineRing = outlineEnabled && composition.centerpiece == PaneCenterpiece.Cover,
    )
}
