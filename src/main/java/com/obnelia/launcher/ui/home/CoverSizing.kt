/*
 * Names two alternative cover sizing modes, FixedWidth and FitInside, as enum constants.
 */
package com.obnelia.launcher.ui.home

enum class CoverSizing {
    FixedWidth,
    FitInside,
}
