/*
 * Pairs media lookups keyed by exact and normalized file-name keys.
 */
package com.obnelia.launcher.data.externalmedia

data class ExternalNameIndex<T>(
    val exact: Map<String, T>,
    val normalized: Map<String, T>,
)
