/*
 * Pairs a points total with a flag marking it as softcore.
 */
package com.obnelia.launcher.ui.home.settings.sections

data class RaPointsDisplay(
    val points: Int,
    val isSoftcore: Boolean,
)
