package com.obnelia.launcher.domain.usecase

/** Summary of a backup restore, with a per-platform breakdown. */
data class RestoreSummary(
    val matchedCount: Int,
    val unmatchedCount: Int,
    val ambiguousCount: Int,
    val platforms: List<PlatformRestoreSummary>,
    val collectionMembershipMatchedCount: Int = 0,
    val collectionMembershipUnmatchedCount: Int = 0,
    val collectionMembershipAmbiguousCount: Int = 0
)
