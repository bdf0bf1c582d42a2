/*
 * Two flags: whether the cover spins and whether the overlay spins.
 */
package com.obnelia.launcher.ui.home

internal data class SpinTerms(
    val coverSpins: Boolean,
    val overlaySpins: Boolean,
)
