/*
 * Groups three independent spin toggles into one data holder that compares by value.
 */
package com.obnelia.launcher.ui.home

data class CoverSpinInputs(
    val coverSpinEnabled: Boolean,
    val overlaySpinEnabled: Boolean,
    val standaloneCoverSpinEnabled: Boolean,
)
