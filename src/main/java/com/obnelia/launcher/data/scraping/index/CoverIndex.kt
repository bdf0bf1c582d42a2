/*
 * Two maps from cover name keys to image URIs; size, keys and emptiness come from exact only,
 * never normalized.
 */
package com.obnelia.launcher.data.scraping.index

data class CoverIndex(
    val exact: Map<String, String>,
    val normalized: Map<String, String>
) {
    val size: Int get() = exact.size
    val keys: Set<String> get() = exact.keys
    fun isEmpty() = exact.isEmpty()
    fun isNotEmpty() = exact.isNotEmpty()
}
