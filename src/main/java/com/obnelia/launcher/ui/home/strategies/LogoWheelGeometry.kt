package com.obnelia.launcher.ui.home.strategies

import coil.size.Size

/**
 * Géométrie de la roue carrousel 3D (cf [LogoWheelLogic]).
 */
internal class LogoWheelGeometry(
    /** Profondeur de la courbure, en pixels. */
    val curveDepthPx: Float,
    /** Demi-axe vertical de l'ellipse, en pixels. */
    val yRadiusPx: Float,
    /** Taille de décode des logos ([LogoWheelLogic.logoWheelDecodeSize]). */
    val decodeSize: Size,
)
