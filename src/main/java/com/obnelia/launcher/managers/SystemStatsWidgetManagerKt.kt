/*
 * Picks the internal and external volumes the widget displays from storage candidates.
 */
@file:JvmName("SystemStatsWidgetManagerKt")

package com.obnelia.launcher.managers

fun selectSystemStatsStorageVolumes(
    candidates: List<SystemStatsStorageCandidate>
): SystemStatsSelectedStorageVolumes {
    // If every candidate is external, the first becomes internal; an empty list yields null for
    // both.
    val internal = candidates.firstOrNull { candidate -> !candidate.isExternal }
        ?: candidates.firstOrNull()
    // The path check stops a lone external candidate, already used as internal, from showing
    // twice.
    val external = candidates.firstOrNull { candidate ->
        candidate.isExternal && candidate.path != internal?.path
    }
    return SystemStatsSelectedStorageVolumes(
        internal = internal?.toVolume(),
        external = external?.toVolume()
    )
}

private fun SystemStatsStorageCandidate.toVolume(): SystemStatsStorageVolume =
    SystemStatsStorageVolume(
        isExternal = isExternal,
        totalBytes = totalBytes,
        availableBytes = availableBytes
    )
