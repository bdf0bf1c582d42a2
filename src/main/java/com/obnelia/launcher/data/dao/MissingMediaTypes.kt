package com.obnelia.launcher.data.dao

/**
 * Flags telling which media types a single ROM is missing.
 */
data class MissingMediaTypes(
    val missingCover: Boolean,
    val missingScreenshots: Boolean,
    val missingFanart: Boolean,
    val missingLogo: Boolean,
    val missingVideo: Boolean
)
