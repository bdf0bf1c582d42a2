/*
 * Result of ring tracing: opaque art, silhouette outline data, or untraceable.
 */
package com.obnelia.launcher.ui.home

sealed interface CoverRingResult {
    object OpaqueArt : CoverRingResult

    data class Silhouette(val data: OutlineRingData) : CoverRingResult

    object NotTraceable : CoverRingResult
}
