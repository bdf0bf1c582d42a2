/*
 * Immutable per-platform restore result, counting unmatched and ambiguous items.
 */
package com.obnelia.launcher.domain.usecase

data class PlatformRestoreSummary(
    val platformKey: String,
    val displayName: String,
    val unmatchedCount: Int,
    val ambiguousCount: Int
)
