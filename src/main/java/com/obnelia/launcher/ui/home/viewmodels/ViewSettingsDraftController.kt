package com.obnelia.launcher.ui.home.viewmodels

import android.util.Log
import com.obnelia.launcher.data.entities.PlatformViewConfig
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.PlatformViewConfigRepository
import com.obnelia.launcher.ui.home.GameViewMode
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.ViewSettingsDraft
import com.obnelia.launcher.ui.home.ViewSettingsSaveResult
import com.obnelia.launcher.ui.home.persistGlobalSettings
import com.obnelia.launcher.ui.home.metadata.encodeGameMetadataFields
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Owns the per-platform view-settings override draft and its persistence.
 *
 * The open draft, the save-in-flight flag, and the cached
 * [SettingsUiState.platformViewOverrides] snapshot all remain flat fields on
 * [SettingsUiState]; this delegate mutates them through the injected
 * [Host], which is the only seam back into the owner's state.
 *
 * Only one save or reset runs at a time: [isSaveInFlight] is derived from the
 * tracked [persistenceJob], and a save or reset is rejected while that job is
 * active.
 */
class ViewSettingsDraftController(
    private val scope: CoroutineScope,
    private val platformViewConfigRepository: PlatformViewConfigRepository,
    private val appSettingsRepository: AppSettingsRepository,
    private val host: Host,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
) {

    /**
     * The seam back into the owner for the view-settings draft slice of
     * [SettingsUiState]: read the current snapshot and apply a transform.
     */
    interface Host {
        val state: SettingsUiState
        fun updateState(transform: (SettingsUiState) -> SettingsUiState)
    }

    /**
     * Tracks the single in-flight save or reset so a second one is rejected
     * while one is running and a discard can cancel the job. Cleared when the
     * job completes.
     */
    @Volatile
    private var persistenceJob: Job? = null

    /** True only while the tracked [persistenceJob] is active. */
    private fun isSaveInFlight(): Boolean {
        // Read once into a local because the volatile field can change between the null check and
        // isActive.
        val job = persistenceJob
        return job != null && job.isActive
    }

    /**
     * Subscribes to the per-platform override table and mirrors it into
     * [SettingsUiState.platformViewOverrides].
     */
    fun observeOverrides() {
        scope.launch {
            // Collects for the scope's lifetime. associateBy keeps the last entry when two
            // overrides share a targetId.
            platformViewConfigRepository.observeAllOverrides().collect { overrides ->
                host.updateState { current ->
                    current.copy(
                        platformViewOverrides = overrides.associateBy { it.targetId },
                    )
                }
            }
        }
    }

    /** Opens the view-settings draft for [mode], optionally scoped to a platform. */
    fun openDraft(
        mode: GameViewMode,
        platformId: String?,
        platformName: String?,
        hasExistingOverride: Boolean,
    ) {
        host.updateState { current ->
            current.copy(
                viewSettingsDraft = ViewSettingsDraft(
                    sourceMode = mode,
                    platformId = platformId,
                    platformName = platformName,
                    hasExistingOverride = hasExistingOverride,
                ),
            )
        }
    }

    /** Applies a transform to the current draft. No-op if no draft is open. */
    fun updateDraft(transform: (ViewSettingsDraft) -> ViewSettingsDraft) {
        host.updateState { current ->
            val draft = current.viewSettingsDraft ?: return@updateState current
            current.copy(viewSettingsDraft = transform(draft))
        }
    }

    /**
     * Publishes the cached `isSavingViewSettings` flag from the real
     * [persistenceJob] state. Leaves the state untouched when the flag
     * already matches.
     */
    private fun publishSaving() {
        // The flag comes from the job itself, not from the stored state, so the cached state
        // cannot drift from the real job.
        val saving = isSaveInFlight()
        host.updateState { current ->
            if (current.isSavingViewSettings == saving) current
            else current.copy(isSavingViewSettings = saving)
        }
    }

    /**
     * Discards the open draft when the sheet is dismissed without saving.
     * While a save is in flight only the draft is cleared and the job keeps
     * running; otherwise any tracked job is cancelled and forgotten before the
     * draft is cleared.
     */
    fun discardDraft() {
        // The running job keeps going. Its completion then sees no matching draft, so the draft
        // stays cleared and only the result and override handling follow.
        if (isSaveInFlight()) {
            host.updateState { it.copy(viewSettingsDraft = null) }
            return
        }
        // Reached only when no tracked job is active, so this cancels and drops only a finished
        // job.
        persistenceJob?.cancel()
        persistenceJob = null
        host.updateState { it.copy(viewSettingsDraft = null) }
    }

    /**
     * Applies the draft's values to the global app settings, then clears the
     * draft.
     */
    fun saveDraftForAllPlatforms() {
        val draft = host.state.viewSettingsDraft
        if (viewSettingsSaveGate(draft != null, isSaveInFlight())
            != ViewSettingsSaveGate.Proceed
        ) {
            return
        }
        // The gate only proceeds with a non-null draft.
        val saved = requireNotNull(draft) { "save gate proceeded without a draft" }

        // The gate passed, so no job is active; discardDraft below then just clears the draft.
        saved.persistGlobalSettings(appSettingsRepository)
        discardDraft()
    }

    /**
     * Upserts a per-platform override on the IO dispatcher. After a successful
     * write the in-memory override cache (and, if the completion says so, the
     * draft clear) is applied on the main dispatcher. On failure the draft is
     * kept and the failure surfaces through [onResult].
     */
    fun saveDraftToPlatform(onResult: (ViewSettingsSaveResult) -> Unit) {
        val draft = host.state.viewSettingsDraft
        val gate = viewSettingsSaveGate(draft != null, isSaveInFlight())
        if (gate != ViewSettingsSaveGate.Proceed) {
            // Only a missing draft reports Failure. A rejection because a job is in flight returns
            // silently, without calling onResult.
            if (gate == ViewSettingsSaveGate.RejectNoDraft) {
                onResult(ViewSettingsSaveResult.Failure)
            }
            return
        }
        // The gate only proceeds with a non-null draft.
        val saved = requireNotNull(draft) { "save gate proceeded without a draft" }
        // A draft with no platform cannot be saved per platform and reports Failure without
        // starting a job.
        val platformId = saved.platformId ?: run {
            onResult(ViewSettingsSaveResult.Failure)
            return
        }

        // Snapshot the override and base view mode so the config below builds
        // from the state at the time of the save.
        val currentOverride = host.state.platformViewOverrides[platformId]
        // The current global view mode is the fallback when the platform has no override yet.
        val currentGlobalViewMode = host.state.gameViewMode

        persistenceJob?.cancel()

        // The config is built inside the IO coroutine, but only from values captured before
        // launch, so later state changes cannot alter what is written.
        val saveJob = scope.launch(ioDispatcher) {
            val config = buildPlatformViewConfig(saved, currentOverride, currentGlobalViewMode)
            try {
                platformViewConfigRepository.saveOverride(config)
                // Apply the override cache and draft clear on the main thread,
                // only while this coroutine is still active.
                withContext(mainDispatcher) {
                    // The completion is given whether this coroutine is still active and whether
                    // the open draft still equals the saved one by ==. An edited, replaced or
                    // discarded draft therefore compares unequal.
                    val outcome = viewSettingsSaveCompletion(
                        coroutineContext.isActive,
                        host.state.viewSettingsDraft == saved,
                    )
                    // When the override is not applied, the tracked job is left as is here. The
                    // completion handler below still forgets it once the coroutine ends.
                    if (outcome.applyOverride) {
                        host.updateState { current ->
                            current.copy(
                                viewSettingsDraft = if (outcome.clearDraft) null else current.viewSettingsDraft,
                                platformViewOverrides = current.platformViewOverrides + (platformId to config),
                            )
                        }
                        persistenceJob = null
                    }
                    // A null result means onResult is not called at all for this save.
                    outcome.result?.let(onResult)
                }
            } catch (cancel: CancellationException) {
                // Rethrown so the generic Exception handler below never reports a cancelled save
                // as a Failure.
                throw cancel
            } catch (e: Exception) {
                // Clear the tracked job on the main thread, alongside the
                // failure callback.
                Log.e(TAG, "Failed to save platform view override for $platformId; keeping draft open", e)
                // Both the job reset and the callback run on the main dispatcher, like the success
                // path.
                withContext(mainDispatcher) {
                    persistenceJob = null
                    onResult(ViewSettingsSaveResult.Failure)
                }
            }
        }
        // Assigned after launch returns. The identity check in the handler keeps a stale
        // completion from clearing a newer job.
        persistenceJob = saveJob
        // The handler can run on any thread, or immediately if the job has already finished, so it
        // compares by identity before forgetting.
        saveJob.invokeOnCompletion {
            // Forget the finished job before republishing the flag.
            if (persistenceJob === saveJob) persistenceJob = null
            publishSaving()
        }
        // Publishes true right away while the job is active. The completion handler republishes
        // false.
        publishSaving()
    }

    /**
     * Resets the current platform's override: cancels any tracked job, clears
     * the draft (dismissing the sheet), then deletes the override on the IO
     * dispatcher. On success the in-memory override cache removal is applied
     * on the main dispatcher; on failure the cleared draft is restored there
     * and the failure surfaces through [onResult].
     */
    fun resetPlatformOverride(onResult: (ViewSettingsSaveResult) -> Unit) {
        val draft = host.state.viewSettingsDraft
        val gate = viewSettingsSaveGate(draft != null, isSaveInFlight())
        if (gate != ViewSettingsSaveGate.Proceed) {
            if (gate == ViewSettingsSaveGate.RejectNoDraft) {
                onResult(ViewSettingsSaveResult.Failure)
            }
            return
        }
        // The gate only proceeds with a non-null draft.
        val saved = requireNotNull(draft) { "save gate proceeded without a draft" }
        // Same as in save: a draft without a platform reports Failure and nothing is deleted.
        val platformId = saved.platformId ?: run {
            onResult(ViewSettingsSaveResult.Failure)
            return
        }

        persistenceJob?.cancel()
        // The draft is cleared before the delete so the sheet closes at once; the failure path
        // restores it.
        host.updateState { it.copy(viewSettingsDraft = null) }

        val deleteJob = scope.launch(ioDispatcher) {
            try {
                platformViewConfigRepository.deleteOverride(platformId)
                withContext(mainDispatcher) {
                    host.updateState { current ->
                        current.copy(
                            platformViewOverrides = current.platformViewOverrides - platformId,
                        )
                    }
                    // The tracked job is also cleared in the completion handler. Clearing it here
                    // keeps it in step with the cache update on the main dispatcher.
                    persistenceJob = null
                    onResult(ViewSettingsSaveResult.Success)
                }
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (e: Exception) {
                // Restore the cleared draft, unless another draft was opened
                // meanwhile, and forget the failed job.
                Log.e(TAG, "Failed to delete platform view override for $platformId; restoring draft", e)
                withContext(mainDispatcher) {
                    // Restores only when no draft is open. A draft opened after the reset is kept,
                    // and the reset's draft is dropped.
                    host.updateState { current ->
                        if (current.viewSettingsDraft == null) {
                            current.copy(viewSettingsDraft = saved)
                        } else {
                            current
                        }
                    }
                    persistenceJob = null
                    onResult(ViewSettingsSaveResult.Failure)
                }
            }
        }
        persistenceJob = deleteJob
        deleteJob.invokeOnCompletion {
            if (persistenceJob === deleteJob) persistenceJob = null
            publishSaving()
        }
        publishSaving()
    }

    /** Removes the per-platform override for [platformId]. */
    fun removeOverride(platformId: String) {
        // This delete is not tracked by persistenceJob and does not touch the in-memory cache. Any
        // exception goes to the scope's handler.
        scope.launch(ioDispatcher) {
            platformViewConfigRepository.deleteOverride(platformId)
        }
    }

    /** Removes all per-platform overrides. */
    fun removeAllOverrides() {
        // Also untracked and fire-and-forget, like removeOverride.
        scope.launch(ioDispatcher) {
            platformViewConfigRepository.deleteAllOverrides()
        }
    }

    companion object {
        private const val TAG = "ViewSettingsDraft"

        /**
         * Builds the per-platform [PlatformViewConfig] for the draft's platform.
         * Draft-touched fields take the draft's value; untouched fields keep the
         * existing per-platform override when present and are otherwise null.
         * The view mode keeps the existing override's value or falls back to the
         * current global view mode. The base page spacing and translation
         * multiplier are always taken from the existing override.
         */
        internal fun buildPlatformViewConfig(
            draft: ViewSettingsDraft,
            currentOverride: PlatformViewConfig?,
            currentGlobalViewMode: GameViewMode,
        ): PlatformViewConfig {
            // Callers check platformId before calling; a null here throws
            // IllegalArgumentException.
            val platformId = draft.platformId ?: throw IllegalArgumentException("draft.platformId must not be null")
            // The draft never changes the view mode. It is stored as the enum name, and an
            // existing override's value wins over the global mode.
            val viewMode = currentOverride?.viewMode ?: currentGlobalViewMode.name
            // A null draft field means untouched. For example, a draft carouselHeightRatio of null
            // with an override of 0.6 gives 0.6, and null in both gives null.
            val carouselBalancedLogo = draft.carouselBalancedLogo ?: currentOverride?.carouselBalancedLogo
            val carouselMetadataFirst = draft.carouselMetadataFirst ?: currentOverride?.carouselMetadataFirst
            val carouselShowAchievements = draft.carouselShowAchievements ?: currentOverride?.carouselShowAchievements
            val carouselHeightRatio = draft.carouselHeightRatio ?: currentOverride?.carouselHeightRatio
            val carouselFocusScale = draft.carouselFocusScale ?: currentOverride?.carouselFocusScale
            // Enum draft values are stored by name, while the override's value is already a
            // string.
            val carouselTitleAnchor = draft.carouselTitleAnchor?.name ?: currentOverride?.carouselTitleAnchor
            val carouselTitlePosition = draft.carouselTitlePosition?.name ?: currentOverride?.carouselTitlePosition
            val carouselNameDisplay = draft.carouselNameDisplay?.name ?: currentOverride?.carouselNameDisplay
            val carouselTitleStyle = draft.carouselTitleStyle?.name ?: currentOverride?.carouselTitleStyle
            val carouselAnimateActiveCard =
                draft.carouselAnimateActiveCard ?: currentOverride?.carouselAnimateActiveCard
            // Encoded only when the draft sets the fields; otherwise the override's
            // already-encoded value is kept as is.
            val carouselMetadataFields =
                draft.carouselMetadataFields?.let { it.encodeGameMetadataFields() }
                    ?: currentOverride?.carouselMetadataFields
            val carouselShowCardOutline = draft.carouselShowCardOutline ?: currentOverride?.carouselShowCardOutline
            val carouselVerticalAlignment =
                draft.carouselVerticalAlignment?.name ?: currentOverride?.carouselVerticalAlignment
            val carouselHorizontalAlignment =
                draft.carouselHorizontalAlignment?.name ?: currentOverride?.carouselHorizontalAlignment
            val carouselReverseOrderWhenRightAligned =
                draft.carouselReverseOrderWhenRightAligned
                    ?: currentOverride?.carouselReverseOrderWhenRightAligned
            // These two always come from the existing override and are null when there is none.
            val carouselBasePageSpacing = currentOverride?.carouselBasePageSpacing
            val carouselTranslationMultiplier = currentOverride?.carouselTranslationMultiplier
            val carouselTitleReadabilityShadingEnabled =
                draft.carouselTitleReadabilityShadingEnabled
                    ?: currentOverride?.carouselTitleReadabilityShadingEnabled
            val carouselTitleReadabilityShadingStrength =
                draft.carouselTitleReadabilityShadingStrength?.name
                    ?: currentOverride?.carouselTitleReadabilityShadingStrength

            val carouselLayout = PlatformViewConfig(
                targetId = platformId,
                viewMode = viewMode,
                carouselVerticalAlignment = carouselVerticalAlignment,
                carouselHorizontalAlignment = carouselHorizontalAlignment,
                carouselTitlePosition = carouselTitlePosition,
                carouselNameDisplay = carouselNameDisplay,
                carouselTitleStyle = carouselTitleStyle,
                carouselMetadataFields = carouselMetadataFields,
                carouselShowCardOutline = carouselShowCardOutline,
                carouselReverseOrderWhenRightAligned = carouselReverseOrderWhenRightAligned,
                carouselBasePageSpacing = carouselBasePageSpacing,
                // Not carried by the draft; kept from the existing override.
                carouselTranslationMultiplier = carouselTranslationMultiplier,
                carouselHeightRatio = carouselHeightRatio,
                carouselFocusScale = carouselFocusScale,
                carouselTitleAnchor = carouselTitleAnchor,
                carouselAnimateActiveCard = carouselAnimateActiveCard,
                carouselBalancedLogo = carouselBalancedLogo,
                carouselMetadataFirst = carouselMetadataFirst,
                carouselShowAchievements = carouselShowAchievements,
                carouselTitleReadabilityShadingEnabled = carouselTitleReadabilityShadingEnabled,
                carouselTitleReadabilityShadingStrength = carouselTitleReadabilityShadingStrength,
            )
            // Grid fields are applied first, then list fields, on top of the carousel config. The
            // two sets of fields do not overlap, so their order does not change the result.
            return applyListDraftToOverride(
                applyGridDraftToOverride(carouselLayout, draft, currentOverride),
                draft, currentOverride
            )
        }

        /**
         * List-mode fields of [buildPlatformViewConfig]'s merge: the draft's
         * value wins, otherwise the existing override's value is kept.
         */
        private fun applyListDraftToOverride(
            base: PlatformViewConfig,
            draft: ViewSettingsDraft,
            currentOverride: PlatformViewConfig?,
        ): PlatformViewConfig {
            val listAnimateActiveCard =
                draft.listAnimateActiveCard ?: currentOverride?.listAnimateActiveCard
            val listShowCoverArt = draft.listShowCoverArt ?: currentOverride?.listShowCoverArt
            // The draft field listShowScreenshotVideo maps to the stored listShowVideo.
            val listShowVideo = draft.listShowScreenshotVideo ?: currentOverride?.listShowVideo
            val listShowLogo = draft.listShowLogo ?: currentOverride?.listShowLogo
            val listMetadataFields =
                draft.listMetadataFields?.let { it.encodeGameMetadataFields() }
                    ?: currentOverride?.listMetadataFields
            val listShowCardOutline = draft.listShowCardOutline ?: currentOverride?.listShowCardOutline
            val listTitleReadabilityShadingEnabled =
                draft.listTitleReadabilityShadingEnabled ?: currentOverride?.listTitleReadabilityShadingEnabled
            val listTitleReadabilityShadingStrength =
                draft.listTitleReadabilityShadingStrength?.name
                    ?: currentOverride?.listTitleReadabilityShadingStrength
            val listCoverSide = draft.listCoverSide?.name ?: currentOverride?.listCoverSide
            val listPaneWidth = draft.listPaneWidth?.name ?: currentOverride?.listPaneWidth
            val listNameDisplay = draft.listNameDisplay?.name ?: currentOverride?.listNameDisplay
            return base.copy(
                listAnimateActiveCard = listAnimateActiveCard,
                listShowCoverArt = listShowCoverArt,
                listShowVideo = listShowVideo,
                listShowLogo = listShowLogo,
                listMetadataFields = listMetadataFields,
                listShowCardOutline = listShowCardOutline,
                listTitleReadabilityShadingEnabled = listTitleReadabilityShadingEnabled,
                listTitleReadabilityShadingStrength = listTitleReadabilityShadingStrength,
                listCoverSide = listCoverSide,
                listPaneWidth = listPaneWidth,
                listNameDisplay = listNameDisplay,
            )
        }

        /**
         * Grid-mode fields of [buildPlatformViewConfig]'s merge: the draft's
         * value wins, otherwise the existing override's value is kept.
         */
        private fun applyGridDraftToOverride(
            base: PlatformViewConfig,
            draft: ViewSettingsDraft,
            currentOverride: PlatformViewConfig?,
        ): PlatformViewConfig {
            val gridCardSizeDp = draft.gridCardSizeDp ?: currentOverride?.gridCardSizeDp
            val gridShowCardOutline = draft.gridShowCardOutline ?: currentOverride?.gridShowCardOutline
            val gridAnimateActiveCard = draft.gridAnimateActiveCard ?: currentOverride?.gridAnimateActiveCard
            // Stored by enum name, like the carousel enums.
            val gridDetailPaneMode = draft.gridDetailPaneMode?.name ?: currentOverride?.gridDetailPaneMode
            val gridTitleDisplay = draft.gridTitleDisplay?.name ?: currentOverride?.gridTitleDisplay
            val gridPaneShowCover = draft.gridPaneShowCover ?: currentOverride?.gridPaneShowCover
            // Maps from ViewSettingsDraft.gridPaneShowScreenshotVideo.
            val gridPaneShowVideo = draft.gridPaneShowScreenshotVideo ?: currentOverride?.gridPaneShowVideo
            val gridPaneShowLogo = draft.gridPaneShowLogo ?: currentOverride?.gridPaneShowLogo
            val gridMetadataFields =
                draft.gridMetadataFields?.let { it.encodeGameMetadataFields() }
                    ?: currentOverride?.gridMetadataFields
            return base.copy(
                gridCardSizeDp = gridCardSizeDp,
                gridShowCardOutline = gridShowCardOutline,
                gridAnimateActiveCard = gridAnimateActiveCard,
                gridDetailPaneMode = gridDetailPaneMode,
                gridTitleDisplay = gridTitleDisplay,
                gridPaneShowCover = gridPaneShowCover,
                gridPaneShowVideo = gridPaneShowVideo,
                gridPaneShowLogo = gridPaneShowLogo,
                gridMetadataFields = gridMetadataFields,
            )
        }
    }
}
