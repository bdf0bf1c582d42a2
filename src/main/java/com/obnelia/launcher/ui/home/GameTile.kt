/*
 * Holds the immutable values for one game tile: its identity and text, accent colour, optional
 * media URIs, overlay and spin display settings, descriptive metadata, favourite flag and
 * last-played time.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.graphics.Color
import com.obnelia.launcher.domain.theme.OverlayFitMode

/**
 * Only id, title, subtitle and accent are required, so a tile can be built from partial data.
 * aspectRatio defaults to 2f / 3f, about 0.667, which is narrower than tall. The overlay starts
 * disabled, with default transforms, zero mask roundness and its aspect ratio preserved. As a data
 * class, its equality and copy cover every field.
 */
data class GameTile(
    val id: String,
    val title: String,
    val subtitle: String,
    val accent: Color,
    val romUri: String? = null,
    val platformId: String? = null,
    val coverArtUri: String? = null,
    val aspectRatio: Float = 2f / 3f,
    val overlayUri: String? = null,
    val overlayMaskUri: String? = null,
    val overlayEnabled: Boolean = false,
    val overlayTransforms: OverlayTransforms = OverlayTransforms(),
    val overlayMaskRoundness: Float = 0f,
    val overlaySpinEnabled: Boolean = false,
    val overlaySpinOverlayEnabled: Boolean = false,
    val coverSpinEnabled: Boolean = false,
    val overlayPreserveAspectRatio: Boolean = true,
    val overlayFitMode: OverlayFitMode = OverlayFitMode.DEFAULT,
    val overlayAspectRatio: Float? = null,
    val logoUri: String? = null,
    val screenshotUri: String? = null,
    val videoUri: String? = null,
    val description: String? = null,
    val genre: String? = null,
    val releaseDate: String? = null,
    val publisher: String? = null,
    val developer: String? = null,
    val isFavorite: Boolean = false,
    val lastPlayedAt: Long? = null,
)
