/*
 * Decides and applies which platforms a pinned launcher shortcut appears on, then refreshes the
 * platforms that are affected. A shortcut's effective state on a platform is its stored override
 * when one exists, otherwise the resolver's auto-include default.
 * getShortcutPlatformSelectionOptions computes that state, and the other methods build on it.
 * Changes run in the given scope on the IO dispatcher: overrides are written first, then each
 * affected platform is rescanned or resynced and its caches invalidated, then installed apps and
 * the active view are reloaded. Overrides are stored only where the wanted state differs from the
 * default.
 */
package com.obnelia.launcher.ui.home.viewmodels

import android.util.Log
import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.data.models.ShortcutPlatformSelectionOption
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repository.AndroidAppOverrideRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.domain.usecase.ScanRomsUseCase
import com.obnelia.launcher.domain.usecase.SyncAndroidGamesUseCase
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.ui.home.ShortcutPlatformTargets
import com.obnelia.launcher.utils.LauncherShortcutPlatformResolver
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Maps the wanted state and the default to an override write, so an override exists only when the
 * two differ. Wanted on with default on, or wanted off with default off, removes the override.
 * Wanted on with default off stores true. Wanted off with default on stores false.
 */
fun resolveShortcutOverrideAction(
    shouldBeEnabled: Boolean,
    autoEnabledByDefault: Boolean,
): ShortcutOverrideAction = when {
    shouldBeEnabled && autoEnabledByDefault -> ShortcutOverrideAction.RemoveOverride
    shouldBeEnabled -> ShortcutOverrideAction.SetEnabled
    autoEnabledByDefault -> ShortcutOverrideAction.SetDisabled
    else -> ShortcutOverrideAction.RemoveOverride
}

/**
 * Callers supply the view-level hooks as lambdas: cache invalidation, removal of the shortcut from
 * the system, app list reload, and reading or reloading the active platform. The controller keeps
 * no UI state of its own.
 */
class ShortcutTargetingController(
    private val scope: CoroutineScope,
    private val platformRepository: PlatformRepository,
    private val androidAppOverrideRepository: AndroidAppOverrideRepository,
    private val appSettingsRepository: AppSettingsRepository,
    private val scanRomsUseCase: ScanRomsUseCase,
    private val syncAndroidGamesUseCase: SyncAndroidGamesUseCase,
    private val appEventBus: AppEventBus,
    private val invalidatePlatformAndAllGames: (String) -> Unit,
    private val deleteShortcutFromSystem: (LauncherShortcutItem) -> Boolean,
    private val reloadInstalledApps: () -> Unit,
    private val activePlatformId: () -> String?,
    private val loadRomsForPlatform: (String) -> Unit,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    companion object {
        private const val TAG = "ShortcutTargeting"
    }

    /**
     * Updates one platform's game list after an override change. Platforms flagged native Android
     * are resynced, and every other platform, including an id with no stored platform, is
     * rescanned. Failures are only logged, so invalidation and the PlatformGamesUpdated event
     * still follow when the refresh fails.
     */
    private suspend fun refreshPlatformAfterShortcutChange(
        platformId: String,
        reason: String
    ) {
        val platform = platformRepository.getPlatformById(platformId)
        if (platform?.isNativeAndroid == true) {
            runCatching { syncAndroidGamesUseCase(platformId) }
                .onFailure { Log.e(TAG, "Failed syncing Android platform after $reason: $platformId", it) }
        } else {
            // The scan reports its own errors through the returned Result, so check both layers
            runCatching { scanRomsUseCase(platformId) }
                .onFailure { Log.e(TAG, "Failed refreshing platform after $reason: $platformId", it) }
                .getOrNull()
                ?.onFailure { Log.e(TAG, "Platform refresh returned failure after $reason: $platformId", it) }
        }

        invalidatePlatformAndAllGames(platformId)
        appEventBus.emitData(DataEvent.PlatformGamesUpdated(platformId))
    }

    private fun isShortcutAutoIncludedByDefault(platformInternalName: String, sourcePackage: String): Boolean {
        return LauncherShortcutPlatformResolver.shouldAutoIncludeShortcutByDefault(platformInternalName, sourcePackage)
    }

    /**
     * Returns the display names of platforms where the shortcut is currently effective, whether
     * through an override or through the default.
     */
    suspend fun getShortcutUsagePlatformNames(shortcut: LauncherShortcutItem): List<String> = withContext(ioDispatcher) {
        val names = getShortcutPlatformSelectionOptions(shortcut)
            .filter { it.isEnabled }
            .map { it.platformDisplayName }
        Log.d(
            TAG,
            "getShortcutUsagePlatformNames package=${shortcut.packageName} id=${shortcut.shortcutId} platforms=${names.joinToString()}"
        )
        names
    }

    /**
     * Used by deleteShortcut to learn which platforms currently show the shortcut.
     */
    private suspend fun getEffectiveEnabledPlatformIdsForShortcut(shortcut: LauncherShortcutItem): Set<String> {
        return getShortcutPlatformSelectionOptions(shortcut)
            .filter { it.isEnabled }
            .mapTo(mutableSetOf()) { it.platformId }
    }

    /**
     * Builds one option per selectable platform, in the order selectablePlatforms returns them.
     * With no override and a default of true the option is enabled. A stored override of false
     * disables it even when the default is true. It returns an empty list when no platform is
     * selectable.
     */
    suspend fun getShortcutPlatformSelectionOptions(shortcut: LauncherShortcutItem): List<ShortcutPlatformSelectionOption> = withContext(ioDispatcher) {
        val platforms = ShortcutPlatformTargets.selectablePlatforms(platformRepository.getAllPlatformsList())
        if (platforms.isEmpty()) {
            Log.d(
                TAG,
                "getShortcutPlatformSelectionOptions empty package=${shortcut.packageName} id=${shortcut.shortcutId}"
            )
            return@withContext emptyList()
        }
        val options = platforms.map { platform ->
            val hasOverride = androidAppOverrideRepository.getOverridesMap(platform.id)
            val isEnabled = hasOverride[shortcut.pinKey] ?: isShortcutAutoIncludedByDefault(platform.internalName, shortcut.packageName)
            ShortcutPlatformSelectionOption(
                platformId = platform.id,
                platformDisplayName = platform.displayName,
                isEnabled = isEnabled
            )
        }
        Log.d(
            TAG,
            "getShortcutPlatformSelectionOptions package=${shortcut.packageName} id=${shortcut.shortcutId} selectable=${
                options.joinToString { it.platformDisplayName }
            } enabled=${
                options.filter { it.isEnabled }.joinToString { it.platformId }
            }"
        )
        options
    }

    /**
     * Returns at once, and the work runs later in scope on ioDispatcher, so callers see no result
     * or failure.
     */
    fun applyShortcutPlatformSelections(
        shortcut: LauncherShortcutItem,
        selectedPlatformIds: Set<String>
    ) {
        scope.launch(ioDispatcher) {
            val selectionOptions = getShortcutPlatformSelectionOptions(shortcut)
            if (selectionOptions.isEmpty()) {
                Log.w(
                    TAG,
                    "applyShortcutPlatformSelections skipped: no selectable platforms package=${shortcut.packageName} id=${shortcut.shortcutId}"
                )
                return@launch
            }
            val selectablePlatformIds = selectionOptions.mapTo(mutableSetOf()) { it.platformId }
            // Ids that are not among the options are dropped. For example, selecting {a, x} with
            // options {a, b} keeps {a}.
            val allowedSelected = selectedPlatformIds.intersect(selectablePlatformIds)
            val currentlyEnabledPlatformIds = selectionOptions
                .filter { it.isEnabled }
                .mapTo(mutableSetOf()) { it.platformId }
            // The refresh set is the union of the new and the previous enabled platforms, so
            // platforms losing the shortcut are refreshed too. For example, previously {a, b} and
            // now {b, c} refreshes a, b and c, including the unchanged b.
            val changedPlatformIds = (allowedSelected + currentlyEnabledPlatformIds).toList()

            // Every selectable platform is written, not only the changed ones, so each ends in the
            // minimal override form.
            selectablePlatformIds.forEach { platformId ->
                val platform = platformRepository.getPlatformById(platformId)
                // A platform that is missing from the repository here counts as having a default
                // of off, so selecting it stores an explicit true.
                val autoDefault = platform != null &&
                    isShortcutAutoIncludedByDefault(platform.internalName, shortcut.packageName)
                when (
                    resolveShortcutOverrideAction(
                        platformId in allowedSelected,
                        autoDefault
                    )
                ) {
                    ShortcutOverrideAction.RemoveOverride -> {
                        androidAppOverrideRepository.removeOverride(platformId, shortcut.pinKey)
                    }
                    ShortcutOverrideAction.SetEnabled -> {
                        androidAppOverrideRepository.setAppEnabled(platformId, shortcut.pinKey, true)
                    }
                    ShortcutOverrideAction.SetDisabled -> {
                        androidAppOverrideRepository.setAppEnabled(platformId, shortcut.pinKey, false)
                    }
                }
            }

            // Refreshes start only after all overrides are written, so each refresh sees the final
            // state.
            changedPlatformIds.forEach { platformId ->
                refreshPlatformAfterShortcutChange(platformId, "shortcut selection")
            }
            reloadInstalledApps()

            val activePlatformId = activePlatformId()
            if (activePlatformId != null && activePlatformId in changedPlatformIds) {
                loadRomsForPlatform(activePlatformId)
            }
            // The all_collection view is reloaded whenever any platform changed, even though its
            // id is never in the changed set.
            if (activePlatformId == "all_collection" && changedPlatformIds.isNotEmpty()) {
                loadRomsForPlatform("all_collection")
            }

            Log.i(
                TAG,
                "applyShortcutPlatformSelections success package=${shortcut.packageName} id=${shortcut.shortcutId} enabled=${allowedSelected.joinToString()}"
            )
        }
    }

    fun deleteShortcut(shortcut: LauncherShortcutItem) {
        scope.launch(ioDispatcher) {
            Log.d(TAG, "deleteShortcut request package=${shortcut.packageName} id=${shortcut.shortcutId}")
            // Affected platforms are read before the system deletion, from the overrides and
            // defaults as they stand now.
            val affectedPlatformIds = getEffectiveEnabledPlatformIdsForShortcut(shortcut).toList()
            val deleted = deleteShortcutFromSystem(shortcut)
            // If the system removal reports false, the pin is kept and no platform is refreshed or
            // reloaded.
            if (!deleted) {
                Log.w(
                    TAG,
                    "deleteShortcut failed package=${shortcut.packageName} id=${shortcut.shortcutId}"
                )
                return@launch
            }
            // The key is unpinned before the refreshes, so they run after the pin list has
            // changed.
            appSettingsRepository.unpinKey(shortcut.pinKey)
            affectedPlatformIds.forEach { platformId ->
                refreshPlatformAfterShortcutChange(platformId, "shortcut delete")
            }
            reloadInstalledApps()
            val activePlatformId = activePlatformId()
            if (activePlatformId != null && activePlatformId in affectedPlatformIds) {
                loadRomsForPlatform(activePlatformId)
            }
            // As with selection changes, all_collection is reloaded whenever at least one platform
            // was affected.
            if (activePlatformId == "all_collection" && affectedPlatformIds.isNotEmpty()) {
                loadRomsForPlatform("all_collection")
            }
            Log.i(
                TAG,
                "deleteShortcut success package=${shortcut.packageName} id=${shortcut.shortcutId} affectedPlatforms=${affectedPlatformIds.joinToString()}"
            )
        }
    }
}
