/*
 * Carries the outcome of calculateSelection back to its caller.
 */
package com.obnelia.launcher.ui.home

data class PlatformSelectionResult(
    val normalizedIndex: Int,
    val platformId: String?,
    val isSameSelection: Boolean
)
