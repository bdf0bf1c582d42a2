/*
 * Opaque plateau end and fade end, as gradient fractions, for a scrim.
 */
package com.obnelia.launcher.ui.home

internal data class TitleReadabilityFade(
    val plateauEnd: Float,
    val fadeEnd: Float,
)
