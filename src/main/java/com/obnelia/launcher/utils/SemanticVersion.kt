package com.obnelia.launcher.utils

/**
 * Simple semantic version parser and comparator.
 * Supports Major.Minor.Patch-PreRelease format (e.g., "1.2.3-beta.1")
 */
data class SemanticVersion(
    val major: Int,
    val minor: Int,
    val patch: Int,
    val preRelease: String? = null
) : Comparable<SemanticVersion> {

    companion object {
        /**
         * Missing or non-numeric parts become 0, so "v2" is 2.0.0 and "1.x.3" is 1.0.3. Only the
         * first hyphen splits, so "1.0.0-rc-2" keeps "rc-2" as the pre-release.
         */
        fun parse(version: String): SemanticVersion {
            // Remove 'v' prefix if present
            val cleanVersion = version.trimStart('v', 'V').trim()

            // Split by hyphen to separate version from pre-release
            val parts = cleanVersion.split("-", limit = 2)
            val versionPart = parts[0]
            val preRelease = parts.getOrNull(1)

            // Parse major.minor.patch
            val versionNumbers = versionPart.split(".")
            val major = versionNumbers.getOrNull(0)?.toIntOrNull() ?: 0
            val minor = versionNumbers.getOrNull(1)?.toIntOrNull() ?: 0
            val patch = versionNumbers.getOrNull(2)?.toIntOrNull() ?: 0

            return SemanticVersion(major, minor, patch, preRelease)
        }
    }

    /**
     * compareTo can return 0 where equals is false, for example pre-release "01" against "1".
     */
    override fun compareTo(other: SemanticVersion): Int {
        // Compare major
        if (major != other.major) return major - other.major

        // Compare minor
        if (minor != other.minor) return minor - other.minor

        // Compare patch
        if (patch != other.patch) return patch - other.patch

        // Compare presence of pre-release
        // Version without pre-release is higher than version with pre-release
        // e.g., 1.0.0 > 1.0.0-beta.1
        if (preRelease == null && other.preRelease != null) return 1
        if (preRelease != null && other.preRelease == null) return -1
        // Past this point both pre-release values are non-null, so the !! below cannot throw.
        if (preRelease == null && other.preRelease == null) return 0

        // Both have pre-release, compare them
        return comparePreRelease(preRelease!!, other.preRelease!!)
    }

    /**
     * Compare pre-release versions following semantic versioning rules:
     * - Each identifier separated by '.' is compared
     * - Numeric identifiers are compared numerically
     * - Alphanumeric identifiers are compared lexically (ASCII)
     * - Numeric identifiers always have lower precedence than alphanumeric
     */
    private fun comparePreRelease(thisPreRelease: String, otherPreRelease: String): Int {
        val thisIds = thisPreRelease.split(".")
        val otherIds = otherPreRelease.split(".")

        val maxLength = maxOf(thisIds.size, otherIds.size)
        // When one list is a prefix of the other, the shorter one ranks lower, so "alpha" <
        // "alpha.1".
        for (i in 0 until maxLength) {
            // If current version has fewer identifiers, it has lower precedence
            if (i >= thisIds.size) return -1
            // If other version has fewer identifiers, current has higher precedence
            if (i >= otherIds.size) return 1

            val thisId = thisIds[i]
            val otherId = otherIds[i]

            // An empty identifier, as in "beta..1", counts as numeric because all() is true on an
            // empty string.
            val thisIsNumeric = thisId.all { it.isDigit() }
            val otherIsNumeric = otherId.all { it.isDigit() }

            when {
                thisIsNumeric && otherIsNumeric -> {
                    // Both numeric: compare as integers
                    val thisNum = thisId.toLongOrNull() ?: 0L
                    // Empty identifiers and numbers beyond the Long range both compare as 0.
                    val otherNum = otherId.toLongOrNull() ?: 0L
                    if (thisNum != otherNum) return thisNum.compareTo(otherNum)
                }
                thisIsNumeric != otherIsNumeric -> {
                    // Mixed: numeric has lower precedence
                    // 1.0.0-1 < 1.0.0-alpha
                    return if (thisIsNumeric) -1 else 1
                }
                else -> {
                    // Both alphanumeric: compare lexically
                    val compare = thisId.compareTo(otherId)
                    // String.compareTo compares UTF-16 code units, so "Beta" < "alpha".
                    if (compare != 0) return compare
                }
            }
        }

        return 0
    }
}
