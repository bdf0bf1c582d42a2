/*
 * Shows one audio settings tab, chosen by the AudioTab passed in, as a composable function object
 * whose constructor holds every value and callback the tab needs. For BackgroundMusic it builds
 * remembered callbacks and hands them, with focus requesters and fixed focus keys, to
 * AudioBackgroundMusicTabContent; for SoundEffects it shows AudioSoundEffectsTabContent. The
 * import callbacks write pendingImportPlatformId before opening the audio picker, so the target is
 * recorded before any pick comes back: null for the global track, a platform id for an override.
 * The library callbacks write libraryTarget instead. Each callback is rebuilt only when a value it
 * captures is reported changed; otherwise the stored instance is reused.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.focus.FocusRequester
import com.obnelia.launcher.R
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.settings.AudioTab
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * All inputs are immutable constructor fields, so invoke takes only the tab; new values need a new
 * instance, and the remember checks below compare against the values held here.
 */
internal class AudioSettingsTabContent(
    private val backgroundMusicState: BackgroundMusicCardState,
    private val platformOverrides: List<PlatformWithDetails>,
    private val backgroundVolumeMusicFocusRequester: FocusRequester,
    private val backgroundVolumeUiFocusRequester: FocusRequester,
    private val backgroundSelectFocusRequester: FocusRequester,
    private val backgroundToggleFocusRequester: FocusRequester,
    private val audioPickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val scope: CoroutineScope,
    private val onClearBackgroundMusic: suspend () -> Result<Unit>,
    private val context: Context,
    private val backgroundMusicUri: String?,
    private val onBackgroundMusicEnabledChanged: (Boolean) -> Unit,
    private val onBackgroundMusicLoopingChanged: (Boolean) -> Unit,
    private val onBackgroundMusicRestartPlatformOnFocusChanged: (Boolean) -> Unit,
    private val onBackgroundMusicRestartGameOnFocusChanged: (Boolean) -> Unit,
    private val onBackgroundMusicVolumeChanged: (Float) -> Unit,
    private val uiSoundVolume: Float,
    private val onUiSoundVolumeChanged: (Float) -> Unit,
    private val onBackgroundMusicOverrideDelayChanged: (Float) -> Unit,
    private val onClearPlatformBackgroundMusic: suspend (String) -> Result<Unit>,
    private val effectsFocusRequester: FocusRequester,
    private val pendingImportPlatformId: MutableState<String?>,
    private val libraryTarget: MutableState<LibraryTarget?>
) : @Composable (AudioTab) -> Unit {
    @Composable
    override fun invoke(
        tab: AudioTab,
    ) {
        // Every remembered value below is read from this composer's slots in call order, so the
        // groups and remember calls must run in the same sequence on every composition.
        val composer = currentComposer
        var dirty = 0
        sourceInformation(composer, "C:AudioSection.kt#yi87up")
        // Records whether the tab argument differs from the last composition.
        if (dirty and 6 == 0) {
            dirty = dirty or if (composer.changed(tab)) 4 else 2
        }
        if (dirty and 19 == 18) {
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }
        // Tracing runs only while a trace is in progress; it is closed by the matching check after
        // the when.
        if (isTraceInProgress()) {
            traceEventStart(
                854623577,
                dirty,
                -1,
                "com.obnelia.launcher.ui.home.settings.sections.AudioSettingsSection.<anonymous> (AudioSection.kt:245)"
            )
        }
        when (tab) {
            AudioTab.BackgroundMusic -> {
                // Each branch has its own replace group, so switching tabs replaces the old
                // branch's remembered callbacks instead of reading them as the new branch's slots.
                composer.startReplaceGroup(-1093054447)
                sourceInformation(
                    composer,
                    "258@11556L140,262@11743L523,274@12309L212,288@13271L238,294@13555L160,298@13764L555,247@10696L3641"
                )
                // Each remembered callback sits in its own small group, so its slot lookup never
                // collides with a neighbour's.
                composer.startReplaceGroup(2042974724)
                sourceInformation(composer, "CC(remember):AudioSection.kt#9igjgp")
                // Compares by instance, so a new launcher gives a new callback and a stale
                // launcher is never used.
                val launcherChanged =
                    composer.changedInstance(audioPickerLauncher as Any?)
                val launcher = audioPickerLauncher
                val pendingImportState = pendingImportPlatformId
                var rememberedValue = composer.rememberedValue()
                if (launcherChanged || rememberedValue === Composer.Empty) {
                    val value = object : Function0<Unit> {
                        override fun invoke() {
                            // Cleared before launch so the picker result is for the global track
                            // rather than a platform left over from a previous per-platform
                            // import.
                            pendingImportState.value = null
                            launcher.launch("audio/*")
                        }
                    }
                    composer.updateRememberedValue(value)
                    rememberedValue = value
                }
                val importBackgroundMusic = rememberedValue as Function0<Unit>
                composer.endReplaceGroup()
                composer.startReplaceGroup(2042981091)
                sourceInformation(composer, "CC(remember):AudioSection.kt#9igjgp")
                // Uses non-short-circuit or so that all three changedInstance calls run. Each one
                // also stores the current value, so skipping one would leave its slot stale for
                // the next comparison.
                val clearInvalid =
                    (composer.changedInstance(scope) or
                            composer.changedInstance(onClearBackgroundMusic as Any?)) or
                            composer.changedInstance(context as Any?)
                val clearScope = scope
                val clearAction = onClearBackgroundMusic
                val clearContext = context
                val rememberedValue2 = composer.rememberedValue()
                val clearBackgroundMusic: Any? =
                    if (clearInvalid || rememberedValue2 === Composer.Empty) {
                        val value2 = object : Function0<Unit> {
                            override fun invoke() {
                                // The clear runs as a coroutine in the given scope, so the click
                                // returns at once. Only a failed Result is reported to the user,
                                // through a short toast; success shows nothing.
                                clearScope.launch {
                                    val result = clearAction()
                                    if (result.isFailure) {
                                        // Uses the context captured when this callback was built,
                                        // which is why a changed context rebuilds it.
                                        Toast.makeText(
                                            clearContext,
                                            clearContext.getString(R.string.settings_audio_music_error_clear),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }
                        }
                        composer.updateRememberedValue(value2)
                        value2
                    } else {
                        rememberedValue2
                    }
                clearBackgroundMusic as Function0<Unit>
                composer.endReplaceGroup()
                composer.startReplaceGroup(2042998892)
                sourceInformation(composer, "CC(remember):AudioSection.kt#9igjgp")
                // The callback captures the current uri by value, so it must be rebuilt when the
                // uri changes. For example, if the uri moves from A to B and the callback were
                // kept, the library would open with A still selected.
                val uriChanged = composer.changed(backgroundMusicUri)
                val currentUri = backgroundMusicUri
                val libraryTargetState = libraryTarget
                val rememberedValue3 = composer.rememberedValue()
                val resetBackgroundMusic: Any? =
                    if (uriChanged || rememberedValue3 === Composer.Empty) {
                        val value3 = object : Function0<Unit> {
                            override fun invoke() {
                                // A null platformId targets the global background music, not a
                                // platform override.
                                libraryTargetState.value =
                                    LibraryTarget(platformId = null, selectedUri = currentUri)
                            }
                        }
                        composer.updateRememberedValue(value3)
                        value3
                    } else {
                        rememberedValue3
                    }
                resetBackgroundMusic as Function0<Unit>
                composer.endReplaceGroup()
                // Copied into locals and passed through unchanged; they need no remember because
                // they are not wrapped in new lambdas.
                val backgroundMusicEnabledChanged = onBackgroundMusicEnabledChanged
                val backgroundMusicLoopingChanged = onBackgroundMusicLoopingChanged
                val backgroundMusicRestartPlatformChanged =
                    onBackgroundMusicRestartPlatformOnFocusChanged
                val backgroundMusicRestartGameChanged =
                    onBackgroundMusicRestartGameOnFocusChanged
                val backgroundMusicVolumeChanged = onBackgroundMusicVolumeChanged
                val currentUiSoundVolume = uiSoundVolume
                val uiSoundVolumeChanged = onUiSoundVolumeChanged
                val backgroundMusicDelayChanged = onBackgroundMusicOverrideDelayChanged
                composer.startReplaceGroup(2043029702)
                sourceInformation(composer, "CC(remember):AudioSection.kt#9igjgp")
                val platformLibraryTargetState = libraryTarget
                val rememberedValue4 = composer.rememberedValue()
                // Built only on the first composition with no key check; platform id and uri
                // arrive as arguments on each call, so only the libraryTarget state object is
                // captured.
                val selectBackgroundMusic: Any? =
                    if (rememberedValue4 === Composer.Empty) {
                        val value4 = object : Function2<String, String?, Unit> {
                            override fun invoke(
                                platformId: String,
                                uri: String?
                            ) {
                                platformLibraryTargetState.value =
                                    LibraryTarget(platformId = platformId, selectedUri = uri)
                            }
                        }
                        composer.updateRememberedValue(value4)
                        value4
                    } else {
                        rememberedValue4
                    }
                selectBackgroundMusic as Function2<String, String?, Unit>
                composer.endReplaceGroup()
                composer.startReplaceGroup(2043038712)
                sourceInformation(composer, "CC(remember):AudioSection.kt#9igjgp")
                val platformLauncherChanged =
                    composer.changedInstance(audioPickerLauncher as Any?)
                val platformLauncher = audioPickerLauncher
                val platformPendingImportState = pendingImportPlatformId
                val rememberedValue5 = composer.rememberedValue()
                val selectPlatformBackgroundMusic: Any? =
                    if (platformLauncherChanged || rememberedValue5 === Composer.Empty) {
                        // Same pattern as the global import, but it records the platform id first,
                        // so a later pick is tied to that platform.
                        val value5 = object : Function1<String, Unit> {
                            override fun invoke(platformId: String) {
                                platformPendingImportState.value = platformId
                                platformLauncher.launch("audio/*")
                            }
                        }
                        composer.updateRememberedValue(value5)
                        value5
                    } else {
                        rememberedValue5
                    }
                selectPlatformBackgroundMusic as Function1<String, Unit>
                composer.endReplaceGroup()
                composer.startReplaceGroup(2043045795)
                sourceInformation(composer, "CC(remember):AudioSection.kt#9igjgp")
                // Non-short-circuit or again, so all three changed values are stored even when the
                // first already differs.
                val platformClearInvalid =
                    (composer.changedInstance(scope) or
                            composer.changedInstance(onClearPlatformBackgroundMusic as Any?)) or
                            composer.changedInstance(context as Any?)
                val platformClearScope = scope
                val platformClearAction = onClearPlatformBackgroundMusic
                val platformClearContext = context
                val rememberedValue6 = composer.rememberedValue()
                val clearPlatformBackgroundMusic: Any? =
                    if (platformClearInvalid || rememberedValue6 === Composer.Empty) {
                        val value6 = object : Function1<String, Unit> {
                            override fun invoke(platformId: String) {
                                platformClearScope.launch {
                                    // The platform id given to the callback is passed straight to
                                    // the clear action. A failed Result shows the same error toast
                                    // as the global clear.
                                    val result = platformClearAction(platformId)
                                    if (result.isFailure) {
                                        Toast.makeText(
                                            platformClearContext,
                                            platformClearContext.getString(R.string.settings_audio_music_error_clear),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }
                        }
                        composer.updateRememberedValue(value6)
                        value6
                    } else {
                        rememberedValue6
                    }
                clearPlatformBackgroundMusic as Function1<String, Unit>
                composer.endReplaceGroup()
                // Each focus requester is followed by a fixed string key for the same control; the
                // order of these pairs must match the parameter order of
                // AudioBackgroundMusicTabContent.
                AudioBackgroundMusicTabContent(
                    backgroundMusicState,
                    platformOverrides,
                    backgroundVolumeMusicFocusRequester,
                    "audio.volume.music",
                    backgroundVolumeUiFocusRequester,
                    "audio.volume.ui",
                    backgroundSelectFocusRequester,
                    "audio.music.select",
                    backgroundToggleFocusRequester,
                    "audio.music.toggle",
                    importBackgroundMusic,
                    clearBackgroundMusic as Function0<Unit>,
                    resetBackgroundMusic as Function0<Unit>,
                    backgroundMusicEnabledChanged,
                    backgroundMusicLoopingChanged,
                    backgroundMusicRestartPlatformChanged,
                    backgroundMusicRestartGameChanged,
                    backgroundMusicVolumeChanged,
                    currentUiSoundVolume,
                    uiSoundVolumeChanged,
                    backgroundMusicDelayChanged,
                    selectBackgroundMusic as Function2<String, String?, Unit>,
                    selectPlatformBackgroundMusic as Function1<String, Unit>,
                    clearPlatformBackgroundMusic as Function1<String, Unit>,
                )
                composer.endReplaceGroup()
            }

            AudioTab.SoundEffects -> {
                composer.startReplaceGroup(-1089479465)
                sourceInformation(composer, "314@14408L179")
                // The sound effects tab gets only the requester for its first control and that
                // control's key.
                AudioSoundEffectsTabContent(
                    effectsFocusRequester,
                    "audio.effects.first",
                )
                composer.endReplaceGroup()
            }

            else -> {
                // Reached only for an AudioTab value with no branch above. The group is opened and
                // closed before throwing so the composer's groups stay balanced.
                composer.startReplaceGroup(2042948778)
                composer.endReplaceGroup()
                throw NoWhenBranchMatchedException()
            }
        }
        // Closes the trace started before the when, under the same in-progress check.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
