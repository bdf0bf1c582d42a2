package com.obnelia.launcher.data.themes

/**
 * Archive layout rules for theme ZIPs. The manifest sits either at the
 * archive root or inside a single top-level wrapper folder.
 */
internal object ThemeArchive {
    /** Canonical manifest filename inside a theme folder. */
    const val MANIFEST = "theme.json"

    /**
     * The directory prefix (`""` or `"wrapper/"`) containing
     * [MANIFEST], or null when no unambiguous manifest root exists.
     */
    fun locateManifestRoot(paths: Set<String>): String? {
        if (MANIFEST in paths) return ""
        // All nested paths must share one top-level folder: "a/theme.json" plus "b/x" gives null.
        // Root files without '/' are ignored.
        val prefix = paths.filter { '/' in it }.map { it.substringBefore('/') }.toSet().singleOrNull() ?: return null
        val candidate = "$prefix/"
        return if ("$candidate$MANIFEST" in paths) candidate else null
    }
}
