/*
 * Builds the audio settings screen and wires its user actions to the caller's callbacks. It hides
 * system collections from the platform list and works out whether any music source exists, which
 * decides the focus nodes. A file picker and a library dialog both feed suspend callbacks launched
 * in the composable's coroutine scope. The picker's target platform lives in shared state that is
 * read and cleared when the result arrives, so it must be stored before the picker opens. A
 * non-null library target both shows the dialog and starts the library load. The state, focus
 * requesters, picker and callbacks then go to a two-tab section that renders the active tab.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.BackgroundAudioError
import com.obnelia.launcher.audio.BackgroundAudioFile
import com.obnelia.launcher.audio.BackgroundAudioSaveResult
import com.obnelia.launcher.audio.resolveAudioDisplayName
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.home.SystemCollections
import com.obnelia.launcher.ui.home.settings.AudioTab
import com.obnelia.launcher.ui.home.settings.SettingsTab
import com.obnelia.launcher.ui.home.settings.SettingsTabbedSection
import com.obnelia.launcher.ui.home.settings.navigation.rememberSettingsNodeFocusRequester
import kotlinx.coroutines.launch

/**
 * Node ids key the focus requesters below; audioNodes lists which of them exist for the current
 * state.
 */
private const val AUDIO_NODE_MUSIC_SELECT = "audio.music.select"

private const val AUDIO_NODE_MUSIC_TOGGLE = "audio.music.toggle"

private const val AUDIO_NODE_VOLUME_MUSIC = "audio.volume.music"

private const val AUDIO_NODE_VOLUME_UI = "audio.volume.ui"

private const val AUDIO_NODE_EFFECTS_FIRST = "audio.effects.first"

@Composable
fun AudioSettingsSection(
    backgroundMusicEnabled: Boolean,
    backgroundMusicVolume: Float,
    canAdjustVolume: Boolean = true,
    canAdjustOverrideDelay: Boolean = true,
    canToggleOverride: Boolean = true,
    overrideDelay: Float,
    uiScale: Float = 1f,
    backgroundMusicUri: String?,
    platformMusicUri: String?,
    platforms: List<PlatformWithDetails> = emptyList(),
    onBackgroundMusicEnabledChanged: (Boolean) -> Unit,
    onCanAdjustVolumeChanged: (Boolean) -> Unit = {},
    onCanAdjustOverrideDelayChanged: (Boolean) -> Unit = {},
    onCanToggleOverrideChanged: (Boolean) -> Unit = {},
    onBackgroundMusicVolumeChanged: (Float) -> Unit,
    onBackgroundMusicOverrideDelayChanged: (Float) -> Unit,
    onUiScaleChanged: (Float) -> Unit = {},
    onSaveBackgroundMusic: suspend (Uri) -> BackgroundAudioSaveResult,
    onLoadBackgroundMusicLibrary: suspend () -> List<BackgroundAudioFile>,
    onSelectBackgroundMusic: (String) -> Unit,
    onClearBackgroundMusic: suspend () -> Result<Unit>,
    onSavePlatformBackgroundMusic: suspend (String, Uri) -> BackgroundAudioSaveResult,
    onSelectPlatformBackgroundMusic: suspend (String, String) -> Unit,
    onClearPlatformBackgroundMusic: suspend (String) -> Result<Unit>,
    tab: AudioTab = AudioTab.BackgroundMusic,
    onTabSelected: (AudioTab) -> Unit = {},
    settingsTabNavigationButtons: SettingsTabNavigationButtons,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val musicTabLabel = stringResource(R.string.settings_audio_tab_music)
    val effectsTabLabel = stringResource(R.string.settings_audio_tab_effects)
    val rawPlatforms = platforms
    // System collections are dropped here, so they neither count toward hasAnyPlatformMusic nor
    // reach the tab content.
    val visiblePlatforms = rawPlatforms.filter {
        !SystemCollections.isSystemCollection(it.platform.id)
    }
    val hasAnyPlatformMusic = visiblePlatforms.any { !it.platform.backgroundMusicUri.isNullOrBlank() }
    // True when global music is set, any visible platform has a non-blank music uri, or music is
    // enabled. For example, a null uri with no platform music but enabled set to true still gives
    // true, so the music volume and toggle nodes stay listed.
    val hasAnyMusic = backgroundMusicUri != null || hasAnyPlatformMusic || backgroundMusicEnabled

    // Holds the platform id the picker was opened for; null stands for the global background
    // music.
    val pendingMusicTargetId = remember { mutableStateOf<String?>(null) }
    val musicFileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { result ->
        val targetId = pendingMusicTargetId.value
        // Cleared before the null check, so a cancelled pick also resets the target and a later
        // pick cannot reuse a stale id.
        pendingMusicTargetId.value = null
        if (result != null) {
            coroutineScope.launch {
                // The possibly null target is passed as platformId together with both save
                // callbacks, so the helper chooses between global and per-platform saving.
                saveBackgroundAudioAction(
                    context = context,
                    platformId = targetId,
                    onSaveBackgroundMusic = onSaveBackgroundMusic,
                    uri = result,
                    onSavePlatformBackgroundMusic = onSavePlatformBackgroundMusic,
                )
            }
        }
    }

    // Setting a target opens the dialog and, through the effect below, starts loading; setting it
    // to null closes the dialog.
    val libraryTarget = remember { mutableStateOf<LibraryTarget?>(null) }
    val libraryItems = remember { mutableStateOf<List<BackgroundAudioFile>>(emptyList()) }
    val libraryLoading = remember { mutableStateOf(false) }
    val libraryError = remember { mutableStateOf(false) }

    // Keyed on the target, so a new target restarts the load and Compose cancels any load still
    // running for the previous key.
    LaunchedEffect(libraryTarget.value) {
        if (libraryTarget.value == null) return@LaunchedEffect
        libraryLoading.value = true
        libraryError.value = false
        // Old items are cleared first, so a dialog opened for a new target never shows the
        // previous list while loading.
        libraryItems.value = emptyList()
        // A failing load leaves an empty list with the error flag set, rather than throwing out of
        // the effect.
        val result = runCatching { onLoadBackgroundMusicLibrary() }
        libraryItems.value = result.getOrDefault(emptyList())
        libraryError.value = result.isFailure
        libraryLoading.value = false
    }

    libraryTarget.value?.let { target ->
        AudioBackgroundMusicLibraryDialog(
            target = target,
            items = libraryItems.value,
            loading = libraryLoading.value,
            error = libraryError.value,
            onDismiss = { libraryTarget.value = null },
            onSelectItem = { selectedTarget, item ->
                if (selectedTarget.platformId == null) {
                    // Global selection calls a plain callback; the platform variant is a suspend
                    // function, so it runs in the scope. In both cases the dialog closes at once,
                    // without waiting.
                    onSelectBackgroundMusic(item.uri)
                } else {
                    coroutineScope.launch {
                        onSelectPlatformBackgroundMusic(selectedTarget.platformId, item.uri)
                    }
                }
                libraryTarget.value = null
            },
            onClearSelection = { selectedTarget ->
                coroutineScope.launch {
                    // Clearing runs in the background while the dialog is closed straight away;
                    // any error feedback is left to the helper, which receives the context.
                    clearBackgroundMusicAction(
                        selectedTarget = selectedTarget,
                        onClearBackgroundMusic = onClearBackgroundMusic,
                        onClearPlatformBackgroundMusic = onClearPlatformBackgroundMusic,
                        context = context,
                    )
                }
                libraryTarget.value = null
            },
        )
    }

    // Order is music volume, UI volume, music select, music toggle. For example, with
    // platformMusicUri null and hasAnyMusic false, the list is only ["audio.volume.ui"].
    val audioNodes = remember(platformMusicUri, hasAnyPlatformMusic, backgroundMusicUri, backgroundMusicEnabled) {
        buildList {
            if (hasAnyMusic) add(AUDIO_NODE_VOLUME_MUSIC)
            add(AUDIO_NODE_VOLUME_UI)
            if (platformMusicUri != null) add(AUDIO_NODE_MUSIC_SELECT)
            if (hasAnyMusic) add(AUDIO_NODE_MUSIC_TOGGLE)
        }
    }
    val volumeMusicFocusRequester = rememberSettingsNodeFocusRequester(
        nodeId = AUDIO_NODE_VOLUME_MUSIC,
        candidateNodeIds = audioNodes,
    )
    val volumeUiFocusRequester = rememberSettingsNodeFocusRequester(
        nodeId = AUDIO_NODE_VOLUME_UI,
        candidateNodeIds = audioNodes,
    )
    val musicSelectFocusRequester = rememberSettingsNodeFocusRequester(
        nodeId = AUDIO_NODE_MUSIC_SELECT,
        candidateNodeIds = audioNodes,
    )
    val musicToggleFocusRequester = rememberSettingsNodeFocusRequester(
        nodeId = AUDIO_NODE_MUSIC_TOGGLE,
        candidateNodeIds = audioNodes,
    )
    // The effects tab has its own single-candidate list, separate from audioNodes.
    val effectsTabFocusRequester = rememberSettingsNodeFocusRequester(
        nodeId = AUDIO_NODE_EFFECTS_FIRST,
        candidateNodeIds = listOf(AUDIO_NODE_EFFECTS_FIRST),
    )

    // With a uri and a non-blank name, the summary shows the selected message with that name. With
    // a uri but no usable name it shows the generic message, and with no uri it shows the none
    // message.
    val resolvedName = resolveAudioDisplayName(context, backgroundMusicUri)
    val musicSummaryDetail = if (backgroundMusicUri != null) {
        if (!resolvedName.isNullOrBlank()) {
            stringResource(R.string.settings_audio_music_selected, resolvedName)
        } else {
            stringResource(R.string.settings_audio_music_selected_generic)
        }
    } else {
        stringResource(R.string.settings_audio_music_none)
    }

    val musicCardState = BackgroundMusicCardState(
        assetsBasePath = platformMusicUri,
        backgroundMusicUri = backgroundMusicUri,
        backgroundMusicEnabled = backgroundMusicEnabled,
        backgroundMusicLooping = canAdjustVolume,
        backgroundMusicRestartPlatformOnFocus = canAdjustOverrideDelay,
        backgroundMusicRestartGameOnFocus = canToggleOverride,
        backgroundMusicVolume = backgroundMusicVolume,
        backgroundMusicOverrideDelaySeconds = overrideDelay,
        hasAnyBackgroundMusicSource = hasAnyMusic,
        selectionText = musicSummaryDetail,
    )

    // Clicking a tab only reports the choice through onTabSelected; the shown tab changes only
    // when the caller passes the new tab back in.
    val audioTabs = listOf(
        SettingsTab(
            label = musicTabLabel,
            selected = tab == AudioTab.BackgroundMusic,
            onClick = { onTabSelected(AudioTab.BackgroundMusic) },
        ),
        SettingsTab(
            label = effectsTabLabel,
            selected = tab == AudioTab.SoundEffects,
            onClick = { onTabSelected(AudioTab.SoundEffects) },
        ),
    )

    // AudioSettingsTabContent is called with positional arguments and its result is applied to
    // activeTab. The argument order must therefore match its parameter list exactly.
    SettingsTabbedSection(
        selectedTab = tab,
        tabs = audioTabs,
        tabNavigationButtons = settingsTabNavigationButtons,
    ) { activeTab ->
        AudioSettingsTabContent(
            musicCardState,
            visiblePlatforms,
            volumeMusicFocusRequester,
            volumeUiFocusRequester,
            musicSelectFocusRequester,
            musicToggleFocusRequester,
            musicFileLauncher,
            coroutineScope,
            onClearBackgroundMusic,
            context,
            backgroundMusicUri,
            onBackgroundMusicEnabledChanged,
            onCanAdjustVolumeChanged,
            onCanAdjustOverrideDelayChanged,
            onCanToggleOverrideChanged,
            onBackgroundMusicVolumeChanged,
            uiScale,
            onUiScaleChanged,
            onBackgroundMusicOverrideDelayChanged,
            onClearPlatformBackgroundMusic,
            effectsTabFocusRequester,
            pendingMusicTargetId,
            libraryTarget,
        )(activeTab)
    }
}

/**
 * Used as the return expression, the when must cover every BackgroundAudioError case, so adding a
 * new error requires a branch here.
 */
internal fun backgroundAudioErrorMessage(
    context: Context,
    reason: BackgroundAudioError,
): String {
    return when (reason) {
        BackgroundAudioError.AssetsFolderMissing ->
            context.getString(R.string.settings_audio_music_error_assets)
        // This is the only message here that takes a format argument; the value 20 is fixed in
        // this call rather than passed in.
        BackgroundAudioError.FileTooLarge ->
            context.getString(R.string.settings_audio_music_error_too_large, 20)
        BackgroundAudioError.ReadFailed ->
            context.getString(R.string.settings_audio_music_error_read)
        BackgroundAudioError.WriteFailed ->
            context.getString(R.string.settings_audio_music_error_write)
    }
}
