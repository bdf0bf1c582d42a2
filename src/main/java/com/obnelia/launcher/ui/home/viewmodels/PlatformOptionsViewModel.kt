package com.obnelia.launcher.ui.home.viewmodels

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.PlatformEmulator
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.UserPlayerRepository
import com.obnelia.launcher.data.themes.GlobalThemeState
import com.obnelia.launcher.data.themes.ThemeRepository
import com.obnelia.launcher.domain.theme.AppearanceSource
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.managers.PlatformImageManager
import com.obnelia.launcher.ui.home.EmulatorOption
import com.obnelia.launcher.ui.home.platformoptions.MediaSlotInfo
import com.obnelia.launcher.ui.home.platformoptions.MediaSlotSource
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaPickerState
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaScrapeController
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaScrapeControllerFactory
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaType
import com.obnelia.launcher.ui.home.platformoptions.PlatformOptionsUiState
import com.obnelia.launcher.utils.EmulatorOptionsLoader
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * ViewModel for the Platform Options screen: emulator selection, display preference
 * and the platform's background, logo and icon media.
 */
@HiltViewModel
class PlatformOptionsViewModel @Inject constructor(
    internal val platformRepository: PlatformRepository,
    private val platformJsonRepository: PlatformJsonRepository,
    private val userPlayerRepository: UserPlayerRepository,
    private val platformImageManager: PlatformImageManager,
    private val appEventBus: AppEventBus,
    internal val dualScreenManager: com.obnelia.launcher.managers.DualScreenManager,
    private val themeRepository: ThemeRepository,
    private val platformMediaScrapeControllerFactory: PlatformMediaScrapeControllerFactory,
    @param:ApplicationContext private val context: Context
) : ViewModel() {
    
    internal val _platformOptionsState = MutableStateFlow<PlatformOptionsUiState?>(null)
    val platformOptionsState: StateFlow<PlatformOptionsUiState?> = _platformOptionsState.asStateFlow()

    /**
     * Created on first use, from either the picker state or openMediaScrape, and bound to
     * viewModelScope so its work is cancelled with this ViewModel.
     */
    private val mediaScrapeController: PlatformMediaScrapeController by lazy {
        platformMediaScrapeControllerFactory.create(viewModelScope, PlatformMediaScrapeHost(this))
    }

    /** Picker state for the platform media scraper. */
    val platformMediaPickerState: StateFlow<PlatformMediaPickerState?>
        get() = mediaScrapeController.pickerState

    /** Opens the media picker for one platform media slot. */
    fun openMediaScrape(mediaType: PlatformMediaType) {
        // Does nothing while the options screen is closed.
        val s = _platformOptionsState.value ?: return
        mediaScrapeController.openMediaScrape(
            platformInternalName = s.platform.platform.internalName,
            platformDisplayName = s.platform.platform.displayName,
            mediaType = mediaType,
        )
    }

    fun dismissMediaScrape() = mediaScrapeController.dismiss()

    /** Applies a picked image URL through the media scrape controller. */
    fun applyScrapedMedia(url: String) = mediaScrapeController.apply(url)

    /**
     * Serialises every media mutation (file save or delete, repository write, override change,
     * re-resolve) so two actions on the same slot cannot interleave between the write and the
     * re-read in applyManualChange.
     */
    private val mediaMutationMutex = Mutex()
    private fun slotFor(state: PlatformOptionsUiState, type: PlatformMediaType): MediaSlotInfo =
        when (type) {
            PlatformMediaType.BACKGROUND -> state.backgroundSlot
            PlatformMediaType.LOGO       -> state.logoSlot
            PlatformMediaType.ICON       -> state.iconSlot
        }
    private fun toComponentType(mediaType: PlatformMediaType): ThemeComponentType =
        when (mediaType) {
            PlatformMediaType.BACKGROUND -> ThemeComponentType.BACKGROUNDS
            PlatformMediaType.LOGO       -> ThemeComponentType.LOGOS
            PlatformMediaType.ICON       -> ThemeComponentType.ICONS
        }
    /** Resolved (theme-or-default) media for one platform, with per-slot info. */
    internal data class MediaResolution(
        val backgroundUri: String?,
        val logoUri: String?,
        val iconUri: String?,
        val backgroundSlot: MediaSlotInfo,
        val logoSlot: MediaSlotInfo,
        val iconSlot: MediaSlotInfo,
    )

    /**
     * Resolves the effective media of a platform. The slot info also uses the same resolver
     * on an in-memory copy of the theme state with this platform's overrides dropped, so the
     * theme URI shown for a slot is what the slot would render without the override.
     */
    internal suspend fun resolveMedia(raw: Platform): MediaResolution {
        val state = themeRepository.buildGlobalState()
        val platform = raw
        // With the user's overrides included.
        val during = ThemeRepository.effectiveAppearanceFor(platform, state)
        // Same resolver, this platform's overrides dropped.
        val afterState = state.copy(overrides = state.overrides.filter { it.first != platform.id }.toSet())
        val after = ThemeRepository.effectiveAppearanceFor(platform, afterState)
        return MediaResolution(
            backgroundUri = during.background.uri,
            logoUri = during.logo.uri,
            iconUri = during.icon.uri,
            backgroundSlot = resolveMediaInfo(
                state, platform, ThemeComponentType.BACKGROUNDS,
                manual = platform.backgroundImageUri, during = during.background, after = after.background,
            ),
            logoSlot = resolveMediaInfo(
                state, platform, ThemeComponentType.LOGOS,
                manual = platform.logoUri, during = during.logo, after = after.logo,
            ),
            iconSlot = resolveMediaInfo(
                state, platform, ThemeComponentType.ICONS,
                manual = platform.iconUri, during = during.icon, after = after.icon,
            ),
        )
    }

    /** Per-slot source presence + labels for the image configuration picker. */
    private fun resolveMediaInfo(
        state: GlobalThemeState,
        platform: Platform,
        type: ThemeComponentType,
        manual: String?,
        during: com.obnelia.launcher.domain.theme.ResolvedAsset,
        after: com.obnelia.launcher.domain.theme.ResolvedAsset,
    ): MediaSlotInfo {
        val selected = state.selectionsByType[type]
        // Falls back to the raw selection key when its manifest is missing; null only when no
        // theme is selected for this type.
        val themeName = selected?.let { state.manifests[it]?.name } ?: selected
        // A theme URI is reported only when the theme itself supplies the asset; a default or
        // other source leaves it null.
        val themeUri = (after.source as? AppearanceSource.Theme)?.let { after.uri }
        return MediaSlotInfo(
            mineUri = manual,
            themeUri = themeUri,
            themeName = themeName,
            overrideActive = (platform.id to type) in state.overrides,
            effectiveSource = during.source.toSlotSource(),
        )
    }

    /**
     * Any source other than Theme or Manual, including the default, is shown as DEFAULT.
     */
    private fun AppearanceSource.toSlotSource(): MediaSlotSource = when (this) {
        is AppearanceSource.Theme -> MediaSlotSource.THEME
        is AppearanceSource.Manual -> MediaSlotSource.MINE
        else -> MediaSlotSource.DEFAULT
    }

    /**
     * Explicitly choose the source for a media slot (Mine / Theme). [MediaSlotSource.DEFAULT]
     * is ignored. Reuses the SAME override upsert as [uploadImage]/[removeMedia] — the
     * resolver does the actual per-slot swap. `Mine` ⇒ override ON (Manual wins);
     * `Theme` ⇒ override OFF. Never touches `platform.*Uri`, so `mine` is preserved.
     */
    internal fun setMediaSource(mediaType: PlatformMediaType, source: MediaSlotSource) {
        val s = _platformOptionsState.value ?: return
        val platform = s.platform.platform
        // DEFAULT is not a selectable source; it returns before any coroutine starts.
        val active = when (source) {
            MediaSlotSource.MINE -> true
            MediaSlotSource.THEME -> false
            MediaSlotSource.DEFAULT -> return
        }
        viewModelScope.launch {
            mediaMutationMutex.withLock {
                themeRepository.setOverride(platform.id, toComponentType(mediaType), active)
                // platform.*Uri is not touched here, so re-applying the slot's current manual URI
                // only re-resolves with the new override. If the screen was closed, this is null
                // and applyManualChange returns early.
                val mine = _platformOptionsState.value?.let { slotFor(it, mediaType).mineUri }
                applyManualChange(mediaType, mine)
                appEventBus.tryEmitData(DataEvent.PlatformMediaUpdated(platform.id))
            }
        }
    }

    /**
     * Write a manually-set media URI back into the open platform's StateFlow and re-resolve
     * against the (now-mutated) `platform.*Uri`, so the picker reflects the new source +
     * per-source flags + labels without a reopen. MUST be called AFTER the action's
     * repository write + override update, so [resolveMedia] reads the fresh state.
     */
    private suspend fun applyManualChange(mediaType: PlatformMediaType, newManual: String?) {
        val s = _platformOptionsState.value ?: return
        // The other two slots take their manual URI from the current slot info, not from the
        // platform entity. applyManualChange never replaces the entity in state, so the slot info
        // is what carries earlier manual changes made while the screen is open.
        val updatedPlatform = s.platform.platform.copy(
            backgroundImageUri = if (mediaType == PlatformMediaType.BACKGROUND) newManual else s.backgroundSlot.mineUri,
            logoUri = if (mediaType == PlatformMediaType.LOGO) newManual else s.logoSlot.mineUri,
            iconUri = if (mediaType == PlatformMediaType.ICON) newManual else s.iconSlot.mineUri,
        )
        // resolveMedia rebuilds the global theme state from the repository, so this must run after
        // the repository write and setOverride, or the picker shows the old source.
        val res = resolveMedia(updatedPlatform)
        // If the screen was dismissed while resolving, the state stays null and the result is
        // dropped.
        _platformOptionsState.update { current ->
            current?.copy(
                backgroundUri = res.backgroundUri,
                logoUri = res.logoUri,
                iconUri = res.iconUri,
                backgroundSlot = res.backgroundSlot,
                logoSlot = res.logoSlot,
                iconSlot = res.iconSlot,
            )
        }
    }

    /**
     * Writes already-loaded image bytes to the platform's manual slot.
     * [mimeType] is handed to [PlatformImageManager] with the bytes.
     */
    fun uploadImageBytes(bytes: ByteArray, mimeType: String?, mediaType: PlatformMediaType) {
        viewModelScope.launch {
            persistUploadedBytes(bytes, mimeType, mediaType)
        }
    }

    internal suspend fun persistUploadedBytes(bytes: ByteArray, mimeType: String?, mediaType: PlatformMediaType) {
        // The state is read before taking the lock and the slot under it; the slot's current manual
        // URI is handed to the save call with the new bytes.
        val s = _platformOptionsState.value ?: return
        val platform = s.platform.platform
        mediaMutationMutex.withLock {
            val slot = slotFor(
                _platformOptionsState.value?.takeIf { it.platform.platform.id == platform.id } ?: s,
                mediaType,
            )
            val savedUri = when (mediaType) {
                PlatformMediaType.BACKGROUND ->
                    platformImageManager.saveBackgroundBytes(platform.internalName, bytes, mimeType.orEmpty(), slot.mineUri)
                PlatformMediaType.LOGO ->
                    platformImageManager.saveLogoBytes(platform.internalName, bytes, mimeType.orEmpty(), slot.mineUri)
                PlatformMediaType.ICON ->
                    platformImageManager.saveIconBytes(platform.internalName, bytes, mimeType.orEmpty(), slot.mineUri)
            }
            commitUploadedMedia(platform, slot, mediaType, savedUri)
        }
    }

    /** Stores a saved manual image on the platform, turns the theme override on and re-resolves the slot. */
    private suspend fun commitUploadedMedia(
        platformEntity: Platform,
        slot: MediaSlotInfo,
        mediaType: PlatformMediaType,
        savedUri: String?
    ) {
        // A failed save (null URI) leaves the repository, override and state unchanged, and no
        // event is emitted.
        if (savedUri == null) return
        when (mediaType) {
            PlatformMediaType.BACKGROUND -> platformRepository.updatePlatformBackground(platformEntity.id, savedUri)
            PlatformMediaType.LOGO -> platformRepository.updatePlatformLogo(platformEntity.id, savedUri)
            PlatformMediaType.ICON -> platformRepository.updatePlatformIcon(platformEntity.id, savedUri)
        }
        // The override is only written when a theme is selected for this slot type; with no theme
        // there is nothing for the manual image to win over.
        if (slot.themeName != null) {
            themeRepository.setOverride(platformEntity.id, toComponentType(mediaType), true)
        }
        // Manual upload ⇒ Manual wins. Re-resolve + flip MINE without a reopen.
        applyManualChange(mediaType, savedUri)
        // Emitted last, after the repository and the screen state both hold the new URI.
        appEventBus.tryEmitData(DataEvent.PlatformMediaUpdated(platformEntity.id))
    }



    /**
     * Open platform options screen with the full PlatformWithDetails object.
     */
    fun openPlatformOptions(platform: PlatformWithDetails) {
        viewModelScope.launch {
            OpenPlatformOptionsCoroutine(this@PlatformOptionsViewModel, platform)()
        }
    }

    /**
     * Close platform options screen.
     */
    fun dismissPlatformOptions() {
        // In-flight media coroutines still finish their repository writes after this; only their
        // state updates become no-ops.
        _platformOptionsState.value = null
    }

    /**
     * Load available emulators for a platform, including the user's players for it.
     */
    internal suspend fun loadAvailableEmulators(
        platformId: String,
        internalName: String,
        primaryEmulator: PlatformEmulator?
    ): List<EmulatorOption> {
        val userPlayers = userPlayerRepository.getPlayersForPlatform(platformId)
        return EmulatorOptionsLoader.loadAvailableEmulators(
            platformInternalName = internalName,
            primaryEmulator = primaryEmulator,
            platformJsonRepository = platformJsonRepository,
            packageManager = context.packageManager,
            userPlayers = userPlayers
        )
    }

    /**
     * Select an emulator for this platform.
     */
    fun selectEmulator(emulatorOption: EmulatorOption?) {
        // Reads the platform id before launching; if the screen is closed, nothing is selected.
        val platform = _platformOptionsState.value ?: return
        viewModelScope.launch {
            SelectEmulatorCoroutine(this@PlatformOptionsViewModel, platform.platform.platform.id, emulatorOption)()
        }
    }

    /**
     * Set display preference for this platform.
     */
    fun setDisplayPreference(preference: DisplayPreference?) {
        val platform = _platformOptionsState.value ?: return
        viewModelScope.launch {
            platformRepository.setPlatformDisplayPreference(platform.platform.platform.id, preference)
            // The state changes only after the repository write returns, so a failed write leaves
            // the shown preference as it was.
            _platformOptionsState.update { it?.copy(displayPreference = preference) }
        }
    }

    /**
     * Upload a custom image for the given platform's media type.
     * Uses [PlatformImageManager] for file persistence.
     */
    fun uploadImage(uri: Uri, mediaType: PlatformMediaType) {
        val s = _platformOptionsState.value ?: return
        val platform = s.platform.platform
        viewModelScope.launch {
            mediaMutationMutex.withLock {
                // The slot is read under the lock so the manual URI left by an earlier upload is seen.
                val slot = slotFor(
                    _platformOptionsState.value?.takeIf { it.platform.platform.id == platform.id } ?: s,
                    mediaType,
                )
                val savedUri = when (mediaType) {
                    PlatformMediaType.BACKGROUND -> platformImageManager.saveBackground(platform.internalName, uri, slot.mineUri)
                    PlatformMediaType.LOGO -> platformImageManager.saveLogo(platform.internalName, uri, slot.mineUri)
                    PlatformMediaType.ICON -> platformImageManager.saveIcon(platform.internalName, uri, slot.mineUri)
                }
                commitUploadedMedia(platform, slot, mediaType, savedUri)
            }
        }
    }

    /**
     * Removes a custom image for the given platform's media type.
     * The slot falls back to the theme or default image.
     * Uses [PlatformImageManager] for file cleanup.
     */
    fun removeMedia(mediaType: PlatformMediaType) {
        val s = _platformOptionsState.value ?: return
        val platform = s.platform.platform
        viewModelScope.launch {
            mediaMutationMutex.withLock {
                // The slot is read under the lock so the manual URI left by an earlier upload is seen.
                val slot = slotFor(
                    _platformOptionsState.value?.takeIf { it.platform.platform.id == platform.id } ?: s,
                    mediaType,
                )
                // A file is deleted only when a manual URI exists, but the repository field is
                // cleared either way.
                slot.mineUri?.let { path ->
                    when (mediaType) {
                        PlatformMediaType.BACKGROUND -> platformImageManager.deleteBackground(path)
                        PlatformMediaType.LOGO -> platformImageManager.deleteLogo(path)
                        PlatformMediaType.ICON -> platformImageManager.deleteIcon(path)
                    }
                }
                when (mediaType) {
                    PlatformMediaType.BACKGROUND -> platformRepository.updatePlatformBackground(platform.id, null)
                    PlatformMediaType.LOGO -> platformRepository.updatePlatformLogo(platform.id, null)
                    PlatformMediaType.ICON -> platformRepository.updatePlatformIcon(platform.id, null)
                }
                // Turning the override off mirrors commitUploadedMedia: it is only touched when a
                // theme is selected for this type.
                if (slot.themeName != null) {
                    themeRepository.setOverride(platform.id, toComponentType(mediaType), false)
                }
                // A null manual URI lets the slot fall back to the theme or default image.
                applyManualChange(mediaType, null)
                appEventBus.tryEmitData(DataEvent.PlatformMediaUpdated(platform.id))
            }
        }
    }
}
