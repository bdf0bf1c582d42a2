package com.obnelia.launcher.data.themes

import com.obnelia.launcher.data.entities.GameOverlayOverride
import com.obnelia.launcher.data.entities.OverlayPlatformSource
import com.obnelia.launcher.data.entities.UserOverlay
import com.obnelia.launcher.data.models.OverlayPreset
import com.obnelia.launcher.domain.theme.AppearanceSource
import com.obnelia.launcher.domain.theme.OverlayConfig
import com.obnelia.launcher.domain.theme.OverlayFitMode
import com.obnelia.launcher.domain.theme.OverlaySelection
import com.obnelia.launcher.domain.theme.ResolvedOverlay

/**
 * Unknown kinds and rows missing their ids map to null, so a bad stored row is skipped rather than
 * thrown on.
 */
private fun OverlayPlatformSource.toOverlaySelection(): OverlaySelection? {
    return when (kind) {
        "DEFAULT" -> {
            // A preset id that OverlayPreset no longer knows yields null, not Default.
            val id = presetId?.takeIf { com.obnelia.launcher.data.models.OverlayPreset.findById(it) != null }
            if (id != null) OverlaySelection.Default(id, enabled) else null
        }
        "PACK" -> {
            val packId = sourcePackId
            val entryId = sourceEntryId
            // Pack needs both ids. If either one is missing, the whole selection is dropped.
            if (packId != null && entryId != null) OverlaySelection.Pack(packId, entryId, enabled) else null
        }
        "LIBRARY" -> libraryEntryId?.let { OverlaySelection.Library(it, enabled) }
        "NONE" -> OverlaySelection.None
        else -> null
    }
}

/**
 * Composite per-game overlay key `platformId/romId`. Two games with the same
 * `romId` across different platforms must not collide.
 */
fun gameOverlayKey(romId: String, platformId: String): String = "$platformId/$romId"

/**
 * Library overlays have no appearance source. A missing cover aspect ratio falls back to 2/3,
 * about 0.667.
 */
fun libraryOverlayEntryFor(entry: UserOverlay): ResolvedOverlay = ResolvedOverlay(
    imageUri = entry.imageUri,
    maskUri = entry.maskUri,
    config = OverlayConfig(
        enabled = entry.enabled,
        frameAspectRatio = entry.frameAspectRatio,
        coverAspectRatio = entry.coverAspectRatio ?: (2f / 3f),
        scaleX = entry.scaleX,
        scaleY = entry.scaleY,
        offsetX = entry.offsetX,
        offsetY = entry.offsetY,
        maskRoundness = entry.maskRoundness,
        spinEnabled = entry.spinEnabled,
        spinOverlayEnabled = entry.spinOverlayEnabled,
        preserveAspectRatio = entry.preserveAspectRatio,
        fitMode = OverlayFitMode.fromStorage(entry.fitMode),
    ),
    appearanceSource = AppearanceSource.None,
)

/**
 * Same rules as the platform-source mapping, but game overrides also accept CUSTOM.
 */
fun GameOverlayOverride.toGameOverlaySelection(): OverlaySelection? = when (kind) {
    "DEFAULT" -> presetId
        ?.takeIf { OverlayPreset.findById(it) != null }
        ?.let { OverlaySelection.Default(presetId = it, enabled = enabled) }
    "PACK" -> {
        val pId = sourcePackId
        val eId = sourceEntryId
        if (pId != null && eId != null) {
            OverlaySelection.Pack(packId = pId, entryId = eId, enabled = enabled)
        } else {
            null
        }
    }
    "LIBRARY" -> libraryEntryId?.let { OverlaySelection.Library(entryId = it, enabled = enabled) }
    "NONE" -> OverlaySelection.None
    "CUSTOM" -> OverlaySelection.Custom
    else -> null
}
