/*
 * Holds per-platform counts of synced media by kind, with a derived total.
 */
package com.obnelia.launcher.domain.usecase

data class ExternalPlatformSyncResult(
    val platformId: String,
    val coverCount: Int,
    val screenshotCount: Int,
    val fanartCount: Int,
    val logoCount: Int,
    val videoCount: Int
) {
    /**
     * Recomputed on every read; for example, counts 3, 2, 0, 1, 0 give 5.
     */
    val totalItems: Int
        get() = coverCount + screenshotCount + fanartCount + logoCount + videoCount
}
