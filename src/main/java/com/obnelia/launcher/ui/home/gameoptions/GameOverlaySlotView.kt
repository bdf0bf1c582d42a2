/*
 * Describes one overlay slot: its label, an optional display name, and an optional preview given
 * as an image URI, a drawable resource, or both.
 */
package com.obnelia.launcher.ui.home.gameoptions

import androidx.annotation.DrawableRes
import com.obnelia.launcher.domain.theme.GameOverlaySlotLabel

data class GameOverlaySlotView(
    val label: GameOverlaySlotLabel,
    val displayName: String? = null,
    val previewImageUri: String? = null,
    @param:DrawableRes val previewPresetDrawableRes: Int? = null,
)
