package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.entities.UserOverlay
import com.obnelia.launcher.data.models.OverlayPreset
import com.obnelia.launcher.data.models.OverlaySaveRequest
import com.obnelia.launcher.data.models.UserOverlaySaveRequest
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.themes.GetOverlayPickerOptionsUseCase
import com.obnelia.launcher.data.themes.ThemeRepository
import com.obnelia.launcher.data.themes.libraryOverlayEntryFor
import com.obnelia.launcher.domain.theme.GameOverlaySlotLabel
import com.obnelia.launcher.domain.theme.OverlayLibraryOption
import com.obnelia.launcher.domain.theme.OverlayPickerOption
import com.obnelia.launcher.domain.theme.OverlaySelection
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.events.GameUpdateType
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import com.obnelia.launcher.ui.home.gameoptions.GameOverlaySlotView
import com.obnelia.launcher.ui.home.libraryUserRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class GameOptionsViewModel
    constructor(
        private val platformRepository: PlatformRepository,
        private val appEventBus: AppEventBus,
        private val themeRepository: ThemeRepository,
        private val getOverlayPickerOptionsUseCase: GetOverlayPickerOptionsUseCase,
    ) : ViewModel() {
        private val _gameOptionsState = MutableStateFlow<GameOptionsUiState?>(null)

        /**
         * Resolves the Overlay slot for a game: its label (derived from the stored per-game override
         * and the platform's active selection), the resolved selection's display name, and the
         * preview image. A stored override only counts while it still resolves against the current
         * pack options, custom platform overlay and library entries.
         */
        private suspend fun computeOverlaySlot(
            romId: String,
            platformId: String,
        ): GameOverlaySlotView {
            val platform = platformRepository.getPlatformById(platformId)
            // A null platform and a blank uri both count as having no custom overlay. This is what
            // makes a Custom selection stop resolving.
            val hasCustomPlatformOverlay = !platform?.overlayUri.isNullOrBlank()
            val globalSelection =
                OverlaySelection.activeFor(
                    themeRepository.overlaySelectionFor(platformId),
                    hasCustomPlatformOverlay,
                )
            val packOptions = getOverlayPickerOptionsUseCase(platformId)
            val libraryEntries = themeRepository.userOverlays()
            // If two library entries share an id, associate keeps the later one, so the uri and
            // name maps always agree on which entry wins.
            val libraryUriById = libraryEntries.associate { it.id to it.imageUri }
            val libraryNameById = libraryEntries.associate { it.id to it.name }
            // An override that no longer resolves (deleted library entry, removed pack option,
            // unknown preset, or Custom with no platform overlay) is dropped here, so the slot
            // falls back to the platform's selection instead of pointing at nothing.
            val stored =
                themeRepository.gameOverlayOverrideFor(romId, platformId)?.takeIf {
                    it.resolves(
                        packOptions,
                        hasCustomPlatformOverlay,
                        libraryUriById.keys,
                    )
                }
            val label = GameOverlaySlotLabel.derive(stored, globalSelection)
            // The stored override is used only when the label says the game override is in effect.
            // In every other case the platform's active selection drives both the preview and the
            // name.
            val resolved = if (label.scope == GameOverlaySlotLabel.Scope.GameOverride) stored else globalSelection
            val preview = overlayPreviewImage(resolved, platform?.overlayUri, packOptions, libraryUriById)
            return GameOverlaySlotView(
                label = label,
                selectionName = overlayDisplayName(resolved, packOptions, libraryNameById),
                imageUri = preview.first,
                drawableRes = preview.second,
            )
        }

        /**
         * The image uri or drawable the resolved [selection] should preview in the slot, by arm
         * (a pack maps to its option's image; a default preset to its drawable; None resolves to no
         * preview; a custom selection previews via [overlayUri]; a library entry previews via its
         * [libraryUriById] uri).
         */
        private fun overlayPreviewImage(
            selection: OverlaySelection?,
            overlayUri: String?,
            packOptions: List<OverlayPickerOption>,
            libraryUriById: Map<String, String>,
        ): Pair<String?, Int?> =
            when (selection) {
                is OverlaySelection.Pack -> {
                    // A pack option matches only on both packId and entryId, so an entry id reused
                    // across packs never crosses over.
                    val option = packOptions.firstOrNull { it.packId == selection.packId && it.entryId == selection.entryId }
                    option?.imageUri to null
                }

                is OverlaySelection.Default -> {
                    // A preset id that is no longer known gives no drawable rather than failing.
                    null to
                        OverlayPreset
                            .findById(selection.presetId)
                            ?.drawableRes
                }

                // The preview comes from the platform's own overlayUri, which may be null or
                // blank.
                OverlaySelection.Custom -> overlayUri to null

                is OverlaySelection.Library -> (libraryUriById[selection.entryId]) to null

                // An explicit None and a missing selection both mean no image and no drawable.
                OverlaySelection.None, null -> null to null
            }

        /**
         * True when [this] selection still resolves: None always does, a default preset does iff it
         * is still a known preset, a library entry does iff it is in [libraryEntryIds], a pack does
         * iff it is still in [packOptions], and a custom selection does iff a custom slot exists
         * ([hasCustomSlot]).
         */
        private fun OverlaySelection.resolves(
            packOptions: List<OverlayPickerOption>,
            hasCustomSlot: Boolean,
            libraryEntryIds: Set<String>,
        ): Boolean =
            when (this) {
                // None always resolves, so an explicit per-game None survives the filter and can
                // hide the platform overlay for this game.
                OverlaySelection.None -> true
                OverlaySelection.Custom -> hasCustomSlot
                is OverlaySelection.Library -> entryId in libraryEntryIds
                is OverlaySelection.Default -> OverlayPreset.findById(presetId) != null
                is OverlaySelection.Pack ->
                    packOptions.any { it.packId == packId && it.entryId == entryId }
            }

        // The human display name for the resolved [selection]; null when it doesn't resolve to a
        // currently-listed pack option, a known preset or a library entry.
        private fun overlayDisplayName(
            selection: OverlaySelection?,
            packOptions: List<OverlayPickerOption>,
            libraryNameById: Map<String, String>,
        ): String? =
            when (selection) {
                is OverlaySelection.Pack ->
                    packOptions
                        .firstOrNull { it.packId == selection.packId && it.entryId == selection.entryId }
                        ?.displayName

                is OverlaySelection.Default ->
                    OverlayPreset.findById(selection.presetId)?.displayName

                is OverlaySelection.Library -> libraryNameById[selection.entryId]
                else -> null
            }

        // Builds the library save request for [req] under [name].
        internal fun libraryRequestFrom(
            req: OverlaySaveRequest,
            name: String,
        ): UserOverlaySaveRequest = libraryUserRequest(req, null, name)

        // A stored library entry -> picker row, carrying the config of its library overlay entry.
        internal fun libraryOptionFrom(entry: UserOverlay): OverlayLibraryOption =
            OverlayLibraryOption(
                id = entry.id,
                name = entry.name,
                imageUri = entry.imageUri,
                maskUri = entry.maskUri,
                config = libraryOverlayEntryFor(entry).config,
            )

        // Opens the overlay picker from the current page state. No-op when no state is loaded.
        fun openOverlayPicker() {
            // The action works on this snapshot, so state changes after the launch are not seen by
            // it.
            val value = _gameOptionsState.value ?: return
            viewModelScope.launch { openOverlayPickerAction(value, this@GameOptionsViewModel) }
        }

        fun dismissOverlayPicker() {
            // Only the picker is cleared; the rest of the state is kept. This stays null when
            // nothing is loaded.
            _gameOptionsState.value = _gameOptionsState.value?.copy(overlayPicker = null)
        }

        // Launches a per-game override change for the loaded game. No-op when no game is loaded;
        // always reports success.
        private fun applyGameOverride(mutate: suspend () -> Unit): Result<Unit> {
            // The result is returned before the launched work runs, so it never reflects whether
            // mutate succeeded.
            val game = _gameOptionsState.value?.game ?: return Result.success(Unit)
            viewModelScope.launch { applyGameOverrideAction(mutate, this@GameOptionsViewModel, game) }
            return Result.success(Unit)
        }

        // Broadcasts an overlay change for the loaded game.
        private fun broadcastOverlayChanged() {
            // No event is sent when no game is loaded, because the event needs both the game id
            // and the platform id.
            val game = _gameOptionsState.value?.game ?: return
            appEventBus.tryEmitData(
                DataEvent.GameUpdated(game.id, game.platformId, GameUpdateType.OVERLAY_CHANGED),
            )
        }
    }
