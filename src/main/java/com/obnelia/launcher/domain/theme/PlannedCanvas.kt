/*
 * Holds three nullable path strings; wallGamePath defaults to null when omitted.
 */
package com.obnelia.launcher.domain.theme

data class PlannedCanvas(
    val primaryPath: String?,
    val wallPath: String?,
    val wallGamePath: String? = null,
)
