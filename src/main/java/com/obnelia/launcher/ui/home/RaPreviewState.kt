/*
 * Models three states: hidden, pending, or ready with a WallGameAchievementsPreview.
 */
package com.obnelia.launcher.ui.home

sealed interface RaPreviewState {
    data object Hidden : RaPreviewState
    data object Pending : RaPreviewState
    data class Ready(val preview: WallGameAchievementsPreview) : RaPreviewState
}
