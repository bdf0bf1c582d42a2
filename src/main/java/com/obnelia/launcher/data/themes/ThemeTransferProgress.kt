/*
 * Carries a theme transfer's phase with completed and optional total counts, from which fraction
 * derives progress.
 */
package com.obnelia.launcher.data.themes

data class ThemeTransferProgress(
    val phase: ThemeTransferPhase,
    val completed: Long = 0,
    val total: Long? = null
) {
    /**
     * Null unless total is positive; otherwise completed over total, clamped to 0..1, so 150 of
     * 100 gives 1.0.
     */
    val fraction: Float?
        get() = total
            ?.takeIf { it > 0L }
            ?.let { (completed.toFloat() / it.toFloat()).coerceIn(0f, 1f) }
}
