package com.obnelia.launcher.managers

/**
 * TRANSIENT keeps temporary failures apart from a definite MISSING result.
 */
internal enum class UriProbeResult {
    ACCESSIBLE,
    MISSING,
    TRANSIENT,
}
