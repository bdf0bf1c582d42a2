package com.obnelia.launcher.domain.theme

/**
 * Version gate for `min_app_version` compatibility checks.
 *
 * Versions are dotted numbers; anything after a `-` or `+` (prerelease or
 * build metadata) is ignored, and non-numeric parts count as 0.
 */
object ThemeVersionGate {

    /**
     * Returns true when [currentAppVersion] is at least [minAppVersion].
     *
     * A null or blank [minAppVersion] is treated as compatible with every app
     * version.
     */
    fun meetsMinAppVersion(
        currentAppVersion: String,
        minAppVersion: String?,
    ): Boolean {
        // A version that is set but unparsable, such as "abc", parses to [0] and so is met by any
        // current version.
        if (minAppVersion.isNullOrBlank()) return true
        return compareVersions(currentAppVersion, minAppVersion) >= 0
    }

    /** Compares two dotted version strings. Returns negative when [a] < [b]. */
    internal fun compareVersions(a: String, b: String): Int {
        val aParts = parse(a)
        val bParts = parse(b)
        // The shorter list is padded with 0, so "1.2" and "1.2.0" compare equal and "1.10" is
        // newer than "1.9".
        val max = maxOf(aParts.size, bParts.size)
        for (i in 0 until max) {
            val aPart = aParts.getOrNull(i) ?: 0
            val bPart = bParts.getOrNull(i) ?: 0
            // The first differing part decides the result. Later parts are not looked at.
            if (aPart != bPart) return aPart.compareTo(bPart)
        }
        return 0
    }

    /**
     * Example: " 1.2.0-beta+5 " parses to [1, 2, 0] and "1.x" to [1, 0]. A blank string parses to
     * [0].
     */
    private fun parse(version: String): List<Int> =
        version.trim()
            .substringBefore('-')
            .substringBefore('+')
            .split('.')
            .map { part -> part.trim().toIntOrNull() ?: 0 }
}
