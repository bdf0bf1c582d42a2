/*
 * Stores per-target view configuration overrides through a DAO, keeps loaded rows in an in-memory
 * cache, and records in a negative cache the targets found to have no row. Each write goes to the
 * DAO first, then updates the two caches, then emits a ViewConfigChanged event for the affected
 * target on the app event bus. All per-field setters go through one helper: it makes sure a row
 * exists, applies a single-column update, then rereads the row so the cache holds the stored copy.
 * The two caches are concurrent collections shared across callers.
 */
package com.obnelia.launcher.data.repositories

import com.obnelia.launcher.data.dao.PlatformViewConfigDao
import com.obnelia.launcher.data.entities.PlatformViewConfig
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.metadata.encodeGameMetadataFields
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/**
 * Repository for per-target view configuration overrides.
 *
 * Keeps an in-memory cache of loaded configs alongside a negative cache of
 * targets known to have no stored override.
 */
@Singleton
class PlatformViewConfigRepository @Inject constructor(
    private val dao: PlatformViewConfigDao,
    private val appEventBus: AppEventBus,
) {
    // Reactive queries
    fun observeAllOverrides(): Flow<List<PlatformViewConfig>> = dao.observeAllOverrides()

    /**
     * Both observe methods return the DAO's flows directly and skip the caches, so they reflect
     * stored rows whatever the cache state.
     */
    fun observeViewConfig(targetId: String): Flow<PlatformViewConfig?> = dao.observeViewConfig(targetId)

    // In-memory cache of loaded view configs, keyed by target ID
    private val cache = ConcurrentHashMap<String, PlatformViewConfig>()

    // Negative cache: target IDs known to have no view config row.
    // Added when a lookup finds no row or the row is deleted,
    // and removed when a row is loaded, created or saved for it.
    private val negativeCache = ConcurrentHashMap.newKeySet<String>()

    /**
     * Uses one batched DAO query for the whole list rather than one lookup per target. For
     * example, with ids [a, b, c] and rows returned for a and c, a and c are cached and b joins
     * the negative cache. An empty list changes neither cache.
     */
    suspend fun preloadCache(targetIds: List<String>) {
        val configs = dao.getViewConfigsForTargets(targetIds)
        // If the DAO returned two rows with the same targetId, associateBy would keep the last
        // one.
        val configsById = configs.associateBy { it.targetId }

        // Populate or negative-cache every requested target
        targetIds.forEach { targetId ->
            val config = configsById[targetId]
            // A target that is already cached but has no returned row is added to the negative
            // cache without being removed from the cache.
            if (config != null) {
                cache[targetId] = config
                negativeCache.remove(targetId)
            } else {
                negativeCache.add(targetId)
            }
        }
    }

    /**
     * Guarantees a stored row for targetId, creating a default one when none exists. A cache hit
     * returns without touching the DAO, so this relies on cache entries matching stored rows.
     * Emits no event, including when it creates a row.
     */
    suspend fun ensureOverrideExists(targetId: String) {
        if (cache.containsKey(targetId)) return
        val existing = dao.getViewConfig(targetId)
        if (existing != null) {
            cache[targetId] = existing
            negativeCache.remove(targetId)
        } else {
            // Only targetId is given, so every other property takes its constructor default.
            val newConfig = PlatformViewConfig(targetId = targetId)
            // The row is written before the caches change, so if upsert throws, the caches keep
            // their previous state.
            dao.upsert(newConfig)
            cache[targetId] = newConfig
            negativeCache.remove(targetId)
        }
    }

    suspend fun deleteOverride(targetId: String) {
        // The event below is emitted even when no row existed for targetId.
        dao.delete(targetId)
        cache.remove(targetId)
        negativeCache.add(targetId)
        appEventBus.tryEmitData(DataEvent.ViewConfigChanged(targetId))
    }

    suspend fun deleteAllOverrides() {
        // The ids are read before deleteAll because afterwards they can no longer be found. Only
        // these targets are negative-cached and get events.
        val targetIds = dao.getAllOverriddenTargetIds()
        dao.deleteAll()
        targetIds.forEach {
            cache.remove(it)
            negativeCache.add(it)
            // Emits one event per deleted target rather than a single bulk event.
            appEventBus.tryEmitData(DataEvent.ViewConfigChanged(it))
        }
    }

    /**
     * Replaces the whole row with the given config. Unlike the setters, it caches the passed
     * object itself rather than rereading it from the DAO.
     */
    suspend fun saveOverride(config: PlatformViewConfig) {
        dao.upsert(config)
        cache[config.targetId] = config
        negativeCache.remove(config.targetId)
        appEventBus.tryEmitData(DataEvent.ViewConfigChanged(config.targetId))
    }

    /** Ensure row exists, run the update, refresh cache, and emit event. */
    private suspend fun updateFieldAndNotify(targetId: String, daoUpdate: suspend () -> Unit) {
        // Runs first so the single-column update below has a row for targetId to act on.
        ensureOverrideExists(targetId)
        daoUpdate()
        // The object cached by ensureOverrideExists does not include the column just changed, so
        // the row is reread to keep the cache current.
        refreshCache(targetId)
        // The event goes out only after the cache is refreshed, and only if the DAO update did not
        // throw.
        appEventBus.tryEmitData(DataEvent.ViewConfigChanged(targetId))
    }

    suspend fun setViewMode(targetId: String, value: String?) {
        // A null value is passed to the DAO unchanged, as it is in every setter below.
        updateFieldAndNotify(targetId) { dao.updateViewMode(targetId, value) }
    }

    suspend fun setCarouselHeightRatio(targetId: String, value: Float?) {
        updateFieldAndNotify(targetId) { dao.updateCarouselHeightRatio(targetId, value) }
    }

    suspend fun setCarouselFocusScale(targetId: String, value: Float?) {
        updateFieldAndNotify(targetId) { dao.updateCarouselFocusScale(targetId, value) }
    }

    suspend fun setCarouselTitleAnchor(targetId: String, value: String?) {
        updateFieldAndNotify(targetId) { dao.updateCarouselTitleAnchor(targetId, value) }
    }

    suspend fun setCarouselTitlePosition(targetId: String, value: String?) {
        updateFieldAndNotify(targetId) { dao.updateCarouselTitlePosition(targetId, value) }
    }

    suspend fun setCarouselNameDisplay(targetId: String, value: String?) {
        updateFieldAndNotify(targetId) { dao.updateCarouselNameDisplay(targetId, value) }
    }

    suspend fun setCarouselTitleStyle(targetId: String, value: String?) {
        updateFieldAndNotify(targetId) { dao.updateCarouselTitleStyle(targetId, value) }
    }

    suspend fun setCarouselAnimateActiveCard(targetId: String, value: Boolean?) {
        updateFieldAndNotify(targetId) { dao.updateCarouselAnimateActiveCard(targetId, value) }
    }

    suspend fun setCarouselMetadataFields(targetId: String, value: Set<GameMetadataField>?) {
        // The field set is encoded before reaching the DAO. A null set stays null, while an empty
        // set is still encoded.
        updateFieldAndNotify(targetId) { dao.updateCarouselMetadataFields(targetId, value?.encodeGameMetadataFields()) }
    }

    suspend fun setCarouselShowCardOutline(targetId: String, value: Boolean?) {
        updateFieldAndNotify(targetId) { dao.updateCarouselShowCardOutline(targetId, value) }
    }

    suspend fun setCarouselTitleReadabilityShadingEnabled(targetId: String, value: Boolean?) {
        updateFieldAndNotify(targetId) { dao.updateCarouselTitleReadabilityShadingEnabled(targetId, value) }
    }

    suspend fun setCarouselTitleReadabilityShadingStrength(targetId: String, value: String?) {
        updateFieldAndNotify(targetId) { dao.updateCarouselTitleReadabilityShadingStrength(targetId, value) }
    }

    /**
     * The size is stored as the Float given, with no range check in this repository.
     */
    suspend fun setGridCardSizeDp(targetId: String, value: Float?) {
        updateFieldAndNotify(targetId) { dao.updateGridCardSizeDp(targetId, value) }
    }

    suspend fun setGridAnimateActiveCard(targetId: String, value: Boolean?) {
        updateFieldAndNotify(targetId) { dao.updateGridAnimateActiveCard(targetId, value) }
    }

    suspend fun setGridShowCardOutline(targetId: String, value: Boolean?) {
        updateFieldAndNotify(targetId) { dao.updateGridShowCardOutline(targetId, value) }
    }

    suspend fun setGridDetailPaneMode(targetId: String, value: String?) {
        updateFieldAndNotify(targetId) { dao.updateGridDetailPaneMode(targetId, value) }
    }

    suspend fun setGridTitleDisplay(targetId: String, value: String?) {
        updateFieldAndNotify(targetId) { dao.updateGridTitleDisplay(targetId, value) }
    }

    suspend fun setGridPaneShowCover(targetId: String, value: Boolean?) {
        updateFieldAndNotify(targetId) { dao.updateGridPaneShowCover(targetId, value) }
    }

    suspend fun setGridPaneShowScreenshotVideo(targetId: String, value: Boolean?) {
        updateFieldAndNotify(targetId) { dao.updateGridPaneShowScreenshotVideo(targetId, value) }
    }

    suspend fun setGridPaneShowLogo(targetId: String, value: Boolean?) {
        updateFieldAndNotify(targetId) { dao.updateGridPaneShowLogo(targetId, value) }
    }

    suspend fun setListAnimateActiveCard(targetId: String, value: Boolean?) {
        updateFieldAndNotify(targetId) { dao.updateListAnimateActiveCard(targetId, value) }
    }

    suspend fun setListShowCoverArt(targetId: String, value: Boolean?) {
        updateFieldAndNotify(targetId) { dao.updateListShowCoverArt(targetId, value) }
    }

    suspend fun setListShowScreenshotVideo(targetId: String, value: Boolean?) {
        updateFieldAndNotify(targetId) { dao.updateListShowScreenshotVideo(targetId, value) }
    }

    suspend fun setListShowLogo(targetId: String, value: Boolean?) {
        updateFieldAndNotify(targetId) { dao.updateListShowLogo(targetId, value) }
    }

    suspend fun setListMetadataFields(targetId: String, value: Set<GameMetadataField>?) {
        // Uses the same encoding as the carousel and grid metadata setters, so all three columns
        // share one stored format.
        updateFieldAndNotify(targetId) { dao.updateListMetadataFields(targetId, value?.encodeGameMetadataFields()) }
    }

    suspend fun setGridMetadataFields(targetId: String, value: Set<GameMetadataField>?) {
        updateFieldAndNotify(targetId) { dao.updateGridMetadataFields(targetId, value?.encodeGameMetadataFields()) }
    }

    suspend fun setListShowCardOutline(targetId: String, value: Boolean?) {
        updateFieldAndNotify(targetId) { dao.updateListShowCardOutline(targetId, value) }
    }

    suspend fun setListTitleReadabilityShadingEnabled(targetId: String, value: Boolean?) {
        updateFieldAndNotify(targetId) { dao.updateListTitleReadabilityShadingEnabled(targetId, value) }
    }

    suspend fun setListTitleReadabilityShadingStrength(targetId: String, value: String?) {
        updateFieldAndNotify(targetId) { dao.updateListTitleReadabilityShadingStrength(targetId, value) }
    }

    suspend fun setListCoverSide(targetId: String, value: String?) {
        updateFieldAndNotify(targetId) { dao.updateListCoverSide(targetId, value) }
    }

    suspend fun setListNameDisplay(targetId: String, value: String?) {
        updateFieldAndNotify(targetId) { dao.updateListNameDisplay(targetId, value) }
    }

    /**
     * The width is stored as a String and not parsed here.
     */
    suspend fun setListPaneWidth(targetId: String, value: String?) {
        updateFieldAndNotify(targetId) { dao.updateListPaneWidth(targetId, value) }
    }

    /**
     * Rereads the stored row and syncs both caches with it. If the row is gone, the target leaves
     * the cache and joins the negative cache.
     */
    private suspend fun refreshCache(targetId: String) {
        val config = dao.getViewConfig(targetId)
        if (config != null) {
            cache[targetId] = config
            negativeCache.remove(targetId)
        } else {
            cache.remove(targetId)
            negativeCache.add(targetId)
        }
    }
}
