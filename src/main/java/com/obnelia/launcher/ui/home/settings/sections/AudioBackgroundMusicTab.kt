/*
 * Builds the audio settings tab as one scrolling list: a volume card with music and UI-effect
 * sliders, the background music card, a header for platform overrides, then one card per platform
 * override. The caller owns all the state and supplies every value and callback, and each user
 * action is passed straight to its matching callback. The only state held here is the list's
 * scroll position. Each focusable control gets a FocusRequester paired with a node id, so the
 * caller can move focus to that control.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.home.settings.SettingsSliderField
import com.obnelia.launcher.ui.modifiers.gamepadScroll
import com.obnelia.launcher.ui.modifiers.settingsInteractiveFocus

/**
 * Stateless: every value shown comes from the parameters, so the tab shows a change only after the
 * caller passes new values back in.
 */
@Composable
internal fun AudioBackgroundMusicTabContent(
    backgroundMusicState: BackgroundMusicCardState,
    platformOverrides: List<PlatformWithDetails>,
    backgroundVolumeMusicFocusRequester: FocusRequester,
    backgroundVolumeMusicFocusNodeId: String,
    backgroundVolumeUiFocusRequester: FocusRequester,
    backgroundVolumeUiFocusNodeId: String,
    backgroundSelectFocusRequester: FocusRequester,
    backgroundSelectFocusNodeId: String,
    backgroundToggleFocusRequester: FocusRequester,
    backgroundToggleFocusNodeId: String,
    onImportBackgroundMusic: () -> Unit,
    onClearBackgroundMusic: () -> Unit,
    onChooseSavedMusic: () -> Unit,
    onBackgroundMusicEnabledChanged: (Boolean) -> Unit,
    onBackgroundMusicLoopingChanged: (Boolean) -> Unit,
    onBackgroundMusicRestartPlatformOnFocusChanged: (Boolean) -> Unit,
    onBackgroundMusicRestartGameOnFocusChanged: (Boolean) -> Unit,
    onBackgroundMusicVolumeChanged: (Float) -> Unit,
    uiSoundVolume: Float,
    onUiSoundVolumeChanged: (Float) -> Unit,
    onBackgroundMusicOverrideDelayChanged: (Float) -> Unit,
    onOpenPlatformLibrary: (platformId: String, startSection: String?) -> Unit,
    onImportPlatformMusic: (platformId: String) -> Unit,
    onUseGlobalPlatformMusic: (platformId: String) -> Unit
) {
    val spacingMedium = dimensionResource(R.dimen.spacing_medium)
    val spacingSmall = dimensionResource(R.dimen.spacing_small)
    // The same list state goes to both the LazyColumn and gamepadScroll, so gamepad scrolling
    // moves the list that is on screen.
    val contentListState = rememberLazyListState()
    // The sound manager comes from the composition local and is given to settingsInteractiveFocus
    // on both sliders with their node ids.
    val soundManager = LocalSoundManager.current

    // Spacing between items uses the small dimension and padding around the list uses the medium
    // dimension.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .gamepadScroll(contentListState),
        state = contentListState,
        verticalArrangement = Arrangement.spacedBy(spacingSmall),
        contentPadding = PaddingValues(spacingMedium)
    ) {
        // This item has a fixed key, while the next two have none and are keyed by position.
        item(key = "audio_volumes") {
            SettingsSectionCard(
                title = stringResource(R.string.settings_audio_volume_section_title),
                modifier = Modifier.fillMaxWidth()
            ) {
                // Only the label is clamped, not the slider value: 0.456 becomes 45.6, which toInt
                // truncates to 45, and 1.2 becomes 120, which is clamped to 100.
                val musicPercent = (backgroundMusicState.backgroundMusicVolume * 100).toInt().coerceIn(0, 100)
                SettingsSliderField(
                    title = stringResource(R.string.settings_audio_music_volume),
                    value = backgroundMusicState.backgroundMusicVolume,
                    valueLabel = stringResource(R.string.settings_audio_percent_value, musicPercent),
                    enabled = backgroundMusicState.hasAnyBackgroundMusicSource,
                    onValueChange = onBackgroundMusicVolumeChanged,
                    modifier = Modifier
                        .focusRequester(backgroundVolumeMusicFocusRequester)
                        .settingsInteractiveFocus(soundManager, backgroundVolumeMusicFocusNodeId)
                )
                // Same conversion as the music label, applied to the separate UI sound volume.
                val uiPercent = (uiSoundVolume * 100).toInt().coerceIn(0, 100)
                SettingsSliderField(
                    title = stringResource(R.string.settings_audio_effects_volume_title),
                    value = uiSoundVolume,
                    valueLabel = stringResource(R.string.settings_audio_percent_value, uiPercent),
                    onValueChange = onUiSoundVolumeChanged,
                    modifier = Modifier
                        .focusRequester(backgroundVolumeUiFocusRequester)
                        .settingsInteractiveFocus(soundManager, backgroundVolumeUiFocusNodeId)
                )
            }
        }
        // The whole background music card gets the shared state and its select and toggle focus
        // pairs, so its controls are reached through these requesters.
        item {
            AudioBackgroundMusicCard(
                state = backgroundMusicState,
                backgroundSelectFocusRequester = backgroundSelectFocusRequester,
                backgroundSelectFocusNodeId = backgroundSelectFocusNodeId,
                backgroundToggleFocusRequester = backgroundToggleFocusRequester,
                backgroundToggleFocusNodeId = backgroundToggleFocusNodeId,
                onImportBackgroundMusic = onImportBackgroundMusic,
                onClearBackgroundMusic = onClearBackgroundMusic,
                onChooseSavedMusic = onChooseSavedMusic,
                onBackgroundMusicEnabledChanged = onBackgroundMusicEnabledChanged,
                onBackgroundMusicLoopingChanged = onBackgroundMusicLoopingChanged,
                onBackgroundMusicRestartPlatformOnFocusChanged = onBackgroundMusicRestartPlatformOnFocusChanged,
                onBackgroundMusicRestartGameOnFocusChanged = onBackgroundMusicRestartGameOnFocusChanged,
                onBackgroundMusicOverrideDelayChanged = onBackgroundMusicOverrideDelayChanged
            )
        }
        // The header is told whether the list is empty; when it is, the items call below adds no
        // cards.
        item {
            AudioPlatformOverridesHeaderCard(platformOverrides.isEmpty())
        }
        // Each card is keyed by its platform id, so a platform id must appear at most once in the
        // list because LazyColumn rejects duplicate keys.
        items(
            count = platformOverrides.size,
            key = { platformOverrides[it].platform.id }
        ) { index ->
            val details = platformOverrides[index]
            // Every override card gets the same assets base path from the shared music state and
            // the three platform callbacks, which are called with a platform id.
            AudioPlatformOverrideCard(
                details = details,
                assetsBasePath = backgroundMusicState.assetsBasePath,
                onOpenPlatformLibrary = onOpenPlatformLibrary,
                onImportPlatformMusic = onImportPlatformMusic,
                onUseGlobalPlatformMusic = onUseGlobalPlatformMusic
            )
        }
    }
}
