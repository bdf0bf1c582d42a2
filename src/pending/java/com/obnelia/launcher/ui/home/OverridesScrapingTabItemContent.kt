package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.ExternalMediaSource
import com.obnelia.launcher.data.models.PlatformWithDetails

/**
 * Renders one platform row and binds that platform into each override callback passed to
 * PlatformOverrideCard.
 */
private class OverridesScrapingTabItemContent(
    private val items: List<PlatformWithDetails>,
    private val platformOverrides: Map<String, ExternalMediaSource>,
    private val externalMediaRootPlatforms: Set<String>,
    private val soundManager: SoundManager,
    private val onSetOverride: (PlatformWithDetails) -> Unit,
    private val onClearOverride: (PlatformWithDetails) -> Unit,
    private val onRescanOverride: (PlatformWithDetails) -> Unit,
    private val onCancelOverrideScan: (PlatformWithDetails) -> Unit,
    private val onToggleExternalOverrideMediaType: (PlatformWithDetails, String, Boolean) -> Unit
) {

    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Throws if index falls outside items, so index must come from this same list.
        val platform = items[index]
        // Null when the platform has no entry in platformOverrides, and the card receives that
        // null.
        val cachedExternalMediaSource = platformOverrides[platform.platform.id]
        val cachedHasCustomExternalMedia =
            externalMediaRootPlatforms.contains(platform.platform.id)
        // The same lambda instance is kept across recompositions until platform, soundManager or
        // the callback changes, so the card sees unchanged parameters.
        val onSetOverrideAction: () -> Unit = remember(platform, soundManager, onSetOverride) {
            setOverrideAction(soundManager, onSetOverride, platform)
        }
        val onClearOverrideAction: () -> Unit = remember(platform, soundManager, onClearOverride) {
            clearOverrideAction(soundManager, onClearOverride, platform)
        }
        val onRescanOverrideAction: () -> Unit = remember(platform, soundManager, onRescanOverride) {
            rescanOverrideAction(soundManager, onRescanOverride, platform)
        }
        val onCancelOverrideScanAction: () -> Unit =
            remember(platform, soundManager, onCancelOverrideScan) {
                cancelOverrideScanAction(
                    soundManager,
                    onCancelOverrideScan,
                    platform
                )
            }
        // soundManager is not a key here because this helper never receives it.
        val onToggleExternalOverrideMediaTypeAction: (String, Boolean) -> Unit =
            remember(platform, onToggleExternalOverrideMediaType) {
                toggleExternalOverrideMediaTypeAction(
                    onToggleExternalOverrideMediaType,
                    platform
                )
            }
        PlatformOverrideCard(
            platform = platform,
            cachedExternalMediaSource = cachedExternalMediaSource,
            cachedHasCustomExternalMedia = cachedHasCustomExternalMedia,
            onSetOverride = onSetOverrideAction,
            onClearOverride = onClearOverrideAction,
            onRescanOverride = onRescanOverrideAction,
            onCancelOverrideScan = onCancelOverrideScanAction,
            onToggleExternalOverrideMediaType = onToggleExternalOverrideMediaTypeAction,
            soundManager = soundManager
        )
    }
}
