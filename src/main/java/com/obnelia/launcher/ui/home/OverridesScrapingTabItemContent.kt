/*
 * Builds one row of a lazy list of platform override cards from a list index. It takes the
 * platform at that index and looks up, by platform id, both its override source in the map and
 * whether it appears in the root-platform set. It then wraps each per-platform callback in a
 * remembered action object and passes everything to PlatformOverrideCard.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.ExternalMediaSource
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.models.PlatformWithDetails

private class OverridesScrapingTabItemContent(
    private val items: List<PlatformWithDetails>,
    private val platformOverrides: Map<String, ExternalMediaSource>,
    private val externalMediaRootPlatforms: Set<String>,
    private val soundManager: SoundManager,
    private val onSetOverride: (String) -> Unit,
    private val onClearOverride: (String) -> Unit,
    private val onRescanOverride: (String) -> Unit,
    private val onCancelOverrideScan: (String) -> Unit,
    private val onToggleExternalOverrideMediaType: (String, MediaType, Boolean) -> Unit
) {

    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // An index outside items throws IndexOutOfBoundsException before any lookup or remember
        // runs.
        val platform = items[index]
        // This is null when the platform id has no entry, so the card gets no override source.
        val cachedExternalMediaSource = platformOverrides[platform.platform.id]
        val cachedHasCustomExternalMedia =
            externalMediaRootPlatforms.contains(platform.platform.id)
        // Each remember block is keyed on the platform and the values it captures. A new action is
        // built only when one of those keys changes, and otherwise recompositions reuse the same
        // instance.
        val onSetOverrideAction: () -> Unit = remember(platform, soundManager, onSetOverride) {
            SetOverrideAction(soundManager, onSetOverride, platform)
        }
        val onClearOverrideAction: () -> Unit = remember(platform, soundManager, onClearOverride) {
            ClearOverrideAction(soundManager, onClearOverride, platform)
        }
        val onRescanOverrideAction: () -> Unit = remember(platform, soundManager, onRescanOverride) {
            RescanOverrideAction(soundManager, onRescanOverride, platform)
        }
        val onCancelOverrideScanAction: () -> Unit =
            remember(platform, soundManager, onCancelOverrideScan) {
                CancelOverrideScanAction(
                    soundManager,
                    onCancelOverrideScan,
                    platform
                )
            }
        // Unlike the four actions above, this one is built without the SoundManager and is not
        // keyed on it.
        val onToggleExternalOverrideMediaTypeAction: (MediaType, Boolean) -> Unit =
            remember(platform, onToggleExternalOverrideMediaType) {
                ToggleOverrideMediaTypeAction(
                    onToggleExternalOverrideMediaType,
                    platform
                )
            }
        PlatformOverrideCard(
            platform = platform,
            overrideSource = cachedExternalMediaSource,
            rootAvailable = cachedHasCustomExternalMedia,
            onSetOverride = onSetOverrideAction,
            onClearOverride = onClearOverrideAction,
            onRescanOverride = onRescanOverrideAction,
            onCancelOverrideScan = onCancelOverrideScanAction,
            onToggleMediaType = onToggleExternalOverrideMediaTypeAction,
            soundManager = soundManager
        )
    }
}
