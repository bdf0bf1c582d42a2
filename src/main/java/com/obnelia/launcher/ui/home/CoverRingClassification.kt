/*
 * Two-way classification of a cover's ring: opaque or silhouette.
 */
package com.obnelia.launcher.ui.home

enum class CoverRingClassification {
    OPAQUE,
    SILHOUETTE,
}
