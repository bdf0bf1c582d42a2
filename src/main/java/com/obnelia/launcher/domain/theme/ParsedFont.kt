package com.obnelia.launcher.domain.theme

/**
 * A single extracted font, identified by its path and name.
 */
data class ParsedFont(
    val path: String,
    val name: String,
)
