/*
 * Groups resolved background, logo and icon assets; the overlay defaults to ResolvedOverlay.NONE.
 */
package com.obnelia.launcher.domain.theme

data class EffectivePlatformAppearance(
    val background: ResolvedAsset,
    val logo: ResolvedAsset,
    val icon: ResolvedAsset,
    val overlay: ResolvedOverlay = ResolvedOverlay.NONE,
)
