/*
 * Keeps the home screen's app drawer state in step with installed apps, pinned shortcuts, pin keys
 * and saved section expansion, and starts apps and shortcuts from the drawer. observeInstalledApps
 * combines three flows on ioDispatcher, splits each combined result with bucketInstalledApps, and
 * writes the buckets into HomeUiState through the updateHomeState callback; observeSectionStates
 * mirrors five stored expansion flags the same way. Section setters change the state first and
 * then persist the value. Both launch methods set isAppLaunching before starting, clear it if the
 * start throws, and after a successful start wait one second before closing the drawer and
 * clearing the flag. deleteShortcut writes back the package's pinned shortcut ids without the
 * chosen one.
 */
package com.obnelia.launcher.ui.home.viewmodels

import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.util.Log

import com.obnelia.launcher.data.models.AppDrawerPinKey
import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repository.EmulatorRepository
import com.obnelia.launcher.domain.usecase.GetInstalledAppsUseCase
import com.obnelia.launcher.domain.usecase.GetPinnedShortcutsUseCase
import com.obnelia.launcher.launcher.addFrontendLaunchFlags
import com.obnelia.launcher.launcher.createFrontendLaunchOptions
import com.obnelia.launcher.ui.home.HomeUiState

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Owns the app drawer concern: app list observation/bucketing, drawer
 * visibility, section expansion, and launching apps and shortcuts with the
 * frontend launch options and the temporary `isAppLaunching` state.
 */
class AppDrawerController(
    private val scope: CoroutineScope,
    private val context: Context,
    private val getInstalledAppsUseCase: GetInstalledAppsUseCase,
    private val getPinnedShortcutsUseCase: GetPinnedShortcutsUseCase,
    private val pinnedAppsFlow: Flow<Set<String>>,
    private val emulatorRepository: EmulatorRepository,
    private val appSettingsRepository: AppSettingsRepository,
    private val updateHomeState: ((HomeUiState) -> HomeUiState) -> Unit,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val shortcutUserHandleProvider: () -> android.os.UserHandle = { android.os.Process.myUserHandle() },
    private val queryPinnedShortcutIdsForPackage: (LauncherApps, String, android.os.UserHandle) -> List<String> = { launcherApps, packageName, userHandle ->
        LauncherApps.ShortcutQuery()
            .apply {
                setPackage(packageName)
                // The query returns only pinned shortcuts of the one package, and only their ids
                // are kept; deleteShortcut treats this list as the full set it later hands back to
                // pinShortcuts.
                setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED)
            }.let { query -> launcherApps.getShortcuts(query, userHandle).orEmpty().map { shortcut -> shortcut.id } }
    },
    private val applyPinnedShortcutIdsForPackage: (LauncherApps, String, List<String>, android.os.UserHandle) -> Unit = { launcherApps, packageName, shortcutIds, userHandle ->
        launcherApps.pinShortcuts(packageName, shortcutIds, userHandle)
    }
) {
    // Result of one bucketing pass. all keeps every input app in input order, while the category
    // lists can overlap: an unpinned app with isGame true that isFrontend reports lands in both
    // gameApps and otherApps unless shouldExcludeFromGames is true for it.
    data class AppBuckets(
        val all: List<InstalledApp>,
        val pinned: List<InstalledApp>,
        val pinnedShortcuts: List<LauncherShortcutItem>,
        val emulators: List<InstalledApp>,
        val gameApps: List<InstalledApp>,
        val shortcuts: List<LauncherShortcutItem>,
        val hasShortcutHostPermission: Boolean,
        val otherApps: List<InstalledApp>
    )

    // Held so that a repeat call to observeInstalledApps cancels the earlier collection instead of
    // leaving two collectors writing the same state fields.
    private var installedAppsObservationJob: Job? = null

    // Bundles the five expansion flags so that one state update writes all of them at once.
    internal data class SectionState(
        val pinned: Boolean,
        val emulators: Boolean,
        val games: Boolean,
        val shortcuts: Boolean,
        val allApps: Boolean
    )

    companion object {
        private const val TAG = "AppDrawerController"
    }

    fun observeInstalledApps() {
        // Cancel first, so only the newest collection keeps updating the state.
        installedAppsObservationJob?.cancel()

        installedAppsObservationJob = scope.launch(ioDispatcher) {
            // combine emits only after each of the three flows has emitted at least once, then
            // re-buckets whenever any of them emits, pairing it with the latest values of the
            // other two.
            combine(
                getInstalledAppsUseCase(),
                getPinnedShortcutsUseCase(),
                pinnedAppsFlow
            ) { apps, pinnedShortcutSnapshot, pinnedKeys ->
                bucketInstalledApps(
                    apps = apps,
                    pinnedShortcuts = pinnedShortcutSnapshot.shortcuts,
                    hasShortcutHostPermission = pinnedShortcutSnapshot.hasShortcutHostPermission,
                    pinnedKeys = pinnedKeys
                )
            }.collect { buckets ->
                logDebug(
                    "observeInstalledApps buckets apps=${buckets.all.size} pinnedApps=${buckets.pinned.size} pinnedShortcuts=${buckets.pinnedShortcuts.size} shortcuts=${buckets.shortcuts.size} hostPermission=${buckets.hasShortcutHostPermission}"
                )

                // A single copy writes every bucket field, so the state never holds lists from two
                // different passes.
                updateHomeState { state ->
                    state.copy(
                        installedApps = buckets.all,
                        pinnedApps = buckets.pinned,
                        pinnedShortcutApps = buckets.pinnedShortcuts,
                        emulatorApps = buckets.emulators,
                        gameApps = buckets.gameApps,
                        shortcutApps = buckets.shortcuts,
                        otherApps = buckets.otherApps,
                        hasShortcutHostPermission = buckets.hasShortcutHostPermission
                    )
                }
            }
        }
    }

    internal fun bucketInstalledApps(
        apps: List<InstalledApp>,
        pinnedShortcuts: List<LauncherShortcutItem>,
        hasShortcutHostPermission: Boolean,
        pinnedKeys: Set<String>
    ): AppBuckets {
        // Pin keys come in two string forms. Keys for which parseAppPackageKey returns null are
        // dropped, and the rest become package names. Shortcut keys are kept whole and compared
        // against shortcut.pinKey.
        val pinnedAppPackages = pinnedKeys.mapNotNull { key -> AppDrawerPinKey.parseAppPackageKey(key) }.toSet()
        val pinnedShortcutKeys = pinnedKeys.filter { key -> AppDrawerPinKey.parseShortcutKey(key) != null }.toSet()

        // Membership goes by package name alone, so every entry sharing a pinned package is
        // pinned. Both lists keep input order.
        val pinnedApps = apps.filter { it.packageName in pinnedAppPackages }
        val unpinnedApps = apps.filter { it.packageName !in pinnedAppPackages }

        // Sorting on the lowercased label puts "alpha" before "Beta" regardless of case. The
        // pinned and unpinned shortcut lists below both inherit this order.
        val sortedShortcuts = pinnedShortcuts.sortedBy { it.label.lowercase() }
        // The permission flag only changes what is logged here; the shortcut lists are split the
        // same way either way.
        if (hasShortcutHostPermission) {
            logDebug(
                "bucketInstalledApps shortcuts shown=${sortedShortcuts.size} pinnedKeys=${pinnedKeys.size}"
            )
        } else {
            logDebug("bucketInstalledApps shortcut host permission missing")
        }
        // A shortcut whose pinKey is pinned moves to pinnedShortcuts and leaves the plain
        // shortcuts bucket.
        val pinnedShortcutList = sortedShortcuts.filter { shortcut -> shortcut.pinKey in pinnedShortcutKeys }
        val unpinnedShortcuts = sortedShortcuts.filter { shortcut -> shortcut.pinKey !in pinnedShortcutKeys }

        // Category lists are built only from unpinned apps, so a pinned emulator or game appears
        // only under pinned.
        val emulators = unpinnedApps.filter { emulatorRepository.isEmulator(it.packageName) }
        val games = unpinnedApps.filter {
            it.isGame && !emulatorRepository.shouldExcludeFromGames(it.packageName)
        }
        // Emulators are always kept out of otherApps. Non-game apps always go in, and games go in
        // only when isFrontend is true.
        val otherApps = unpinnedApps.filter {
            !emulatorRepository.isEmulator(it.packageName) &&
                (
                    !it.isGame ||
                        emulatorRepository.isFrontend(it.packageName)
                    )
        }

        return AppBuckets(
            all = apps,
            pinned = pinnedApps,
            pinnedShortcuts = pinnedShortcutList,
            emulators = emulators,
            gameApps = games,
            shortcuts = unpinnedShortcuts,
            hasShortcutHostPermission = hasShortcutHostPermission,
            otherApps = otherApps
        )
    }

    // Reads the current value inside the update lambda, so it flips the latest state rather than a
    // stale copy.
    fun toggleAppDrawer() {
        updateHomeState { it.copy(showAppDrawer = !it.showAppDrawer) }
    }

    fun openAppDrawer() {
        updateHomeState { it.copy(showAppDrawer = true) }
    }

    fun closeAppDrawer() {
        updateHomeState { it.copy(showAppDrawer = false) }
    }

    fun observeSectionStates() {
        // Launched without ioDispatcher, so it runs on whatever dispatcher scope carries.
        scope.launch {
            // The five-flow combine hands its lambda an array in argument order, so indices 0 to 4
            // line up with the flows as listed; reordering the flows shifts the mapping.
            combine(
                appSettingsRepository.appDrawerPinnedSectionExpanded,
                appSettingsRepository.appDrawerEmulatorsSectionExpanded,
                appSettingsRepository.appDrawerGamesSectionExpanded,
                appSettingsRepository.appDrawerShortcutsSectionExpanded,
                appSettingsRepository.appDrawerAllAppsSectionExpanded
            ) { flows ->
                SectionState(
                    pinned = flows[0],
                    emulators = flows[1],
                    games = flows[2],
                    shortcuts = flows[3],
                    allApps = flows[4]
                )
            }.collect { states ->
                updateHomeState {
                    it.copy(
                        appDrawerPinnedSectionExpanded = states.pinned,
                        appDrawerEmulatorsSectionExpanded = states.emulators,
                        appDrawerGamesSectionExpanded = states.games,
                        appDrawerShortcutsSectionExpanded = states.shortcuts,
                        appDrawerAllAppsSectionExpanded = states.allApps
                    )
                }
            }
        }
    }

    // Returning current unchanged when the flag already matches avoids emitting a new state
    // object. Persistence still runs every time, and observeSectionStates later re-emits the
    // stored value, which then matches. The four setters below follow the same steps for their own
    // sections.
    fun setPinnedSectionExpanded(expanded: Boolean) {
        updateHomeState { current ->
            if (current.appDrawerPinnedSectionExpanded == expanded) {
                current
            } else {
                current.copy(appDrawerPinnedSectionExpanded = expanded)
            }
        }
        appSettingsRepository.setAppDrawerPinnedSectionExpanded(expanded)
    }

    fun setEmulatorsSectionExpanded(expanded: Boolean) {
        updateHomeState { current ->
            if (current.appDrawerEmulatorsSectionExpanded == expanded) {
                current
            } else {
                current.copy(appDrawerEmulatorsSectionExpanded = expanded)
            }
        }
        appSettingsRepository.setAppDrawerEmulatorsSectionExpanded(expanded)
    }

    fun setGamesSectionExpanded(expanded: Boolean) {
        updateHomeState { current ->
            if (current.appDrawerGamesSectionExpanded == expanded) {
                current
            } else {
                current.copy(appDrawerGamesSectionExpanded = expanded)
            }
        }
        appSettingsRepository.setAppDrawerGamesSectionExpanded(expanded)
    }

    fun setShortcutsSectionExpanded(expanded: Boolean) {
        updateHomeState { current ->
            if (current.appDrawerShortcutsSectionExpanded == expanded) {
                current
            } else {
                current.copy(appDrawerShortcutsSectionExpanded = expanded)
            }
        }
        appSettingsRepository.setAppDrawerShortcutsSectionExpanded(expanded)
    }

    fun setAllAppsSectionExpanded(expanded: Boolean) {
        updateHomeState { current ->
            if (current.appDrawerAllAppsSectionExpanded == expanded) {
                current
            } else {
                current.copy(appDrawerAllAppsSectionExpanded = expanded)
            }
        }
        appSettingsRepository.setAppDrawerAllAppsSectionExpanded(expanded)
    }

    fun launchApp(app: InstalledApp, targetDisplayId: Int? = null) {
        // Copying the stored intent keeps the flags added below off the InstalledApp's own intent.
        // If the app has no intent and the package manager also returns none, the method does
        // nothing and leaves the state untouched.
        val launchIntent = app.launchIntent?.let { Intent(it) }
            ?: context.packageManager.getLaunchIntentForPackage(app.packageName)

        launchIntent?.addFrontendLaunchFlags()
        if (launchIntent != null) {
            // Set before startActivity so the UI already shows the launching state while the start
            // is in progress.
            updateHomeState { it.copy(isAppLaunching = true) }
            val options = context.createFrontendLaunchOptions(targetDisplayId)
            // Any exception from startActivity is caught. The flag is reset and the drawer stays
            // open, and the early return below skips the delayed close.
            val started = runCatching { context.startActivity(launchIntent, options) }.onFailure { e ->
                logWarning("launchApp failed package=${app.packageName}", e)
                updateHomeState { it.copy(isAppLaunching = false) }
            }.isSuccess
            if (!started) return
            // isAppLaunching stays true for 1000 ms after startActivity, then the drawer closes and
            // the flag clears together.
            scope.launch {
                kotlinx.coroutines.delay(1000)
                updateHomeState { it.copy(showAppDrawer = false, isAppLaunching = false) }
            }
        }
    }

    fun launchShortcut(shortcut: LauncherShortcutItem, targetDisplayId: Int? = null) {
        // getSystemService may return null; returning here leaves isAppLaunching untouched.
        val launcherApps = context.getSystemService(LauncherApps::class.java) ?: run {
            logWarning("launchShortcut launcherApps unavailable")
            return
        }
        // The provider is wrapped in runCatching, so a provider that throws is handled like a
        // missing handle, and both return before any state change.
        val userHandle = runCatching { shortcutUserHandleProvider() }.getOrNull() ?: run {
            logWarning("launchShortcut userHandle unavailable for ${shortcut.packageName}:${shortcut.shortcutId}")
            return
        }

        logDebug("launchShortcut package=${shortcut.packageName} id=${shortcut.shortcutId} display=$targetDisplayId")
        val options = context.createFrontendLaunchOptions(targetDisplayId)
        // The flag is set only after both lookups above have succeeded, so an early return never
        // leaves it stuck at true.
        updateHomeState { it.copy(isAppLaunching = true) }
        runCatching {
            // The null argument is the source bounds. The options carry the target display chosen
            // by createFrontendLaunchOptions.
            launcherApps.startShortcut(shortcut.packageName, shortcut.shortcutId, null, options, userHandle)
        }.onSuccess {
            logDebug("launchShortcut started package=${shortcut.packageName} id=${shortcut.shortcutId}")
            // Same one-second delayed close as launchApp, so shortcut and app launches look alike
            // to the UI.
            scope.launch {
                kotlinx.coroutines.delay(1000)
                updateHomeState { it.copy(showAppDrawer = false, isAppLaunching = false) }
            }
        }.onFailure {
            logWarning("launchShortcut failed package=${shortcut.packageName} id=${shortcut.shortcutId}")
            updateHomeState { it.copy(isAppLaunching = false) }
        }
    }

    // Returns true only when the rewrite of the pinned list finishes without throwing. Every
    // earlier exit returns false and leaves the pins as they were.
    fun deleteShortcut(shortcut: LauncherShortcutItem): Boolean {
        val launcherApps = context.getSystemService(LauncherApps::class.java) ?: run {
            logWarning("deleteShortcut launcherApps unavailable")
            return false
        }
        val userHandle = runCatching { shortcutUserHandleProvider() }.getOrNull() ?: run {
            logWarning("deleteShortcut userHandle unavailable for ${shortcut.packageName}:${shortcut.shortcutId}")
            return false
        }

        logDebug("deleteShortcut request package=${shortcut.packageName} id=${shortcut.shortcutId}")
        val pinnedIds = runCatching {
            // distinct keeps duplicate ids from breaking the size check below. For example, [a, a,
            // b] with target a becomes [a, b], leaving [b], and 1 differs from 2.
            queryPinnedShortcutIdsForPackage(launcherApps, shortcut.packageName, userHandle).distinct()
        }.onFailure { error ->
            logWarning("Failed querying pinned shortcuts for package ${shortcut.packageName}", error)
        }.getOrDefault(emptyList())
        // An empty list covers both "nothing pinned" and a failed query, since getOrDefault maps a
        // failure to emptyList.
        if (pinnedIds.isEmpty()) return false
        logDebug("deleteShortcut pinnedIds package=${shortcut.packageName} count=${pinnedIds.size}")
        val remainingIds = pinnedIds.filterNot { it == shortcut.shortcutId }
        // Equal sizes mean the target id was not among the pinned ids, so nothing would change.
        if (remainingIds.size == pinnedIds.size) {
            logWarning("Shortcut ${shortcut.packageName}:${shortcut.shortcutId} is not pinned by this launcher")
            return false
        }

        val success = runCatching {
            // pinShortcuts replaces the package's whole pinned set with the given ids, so passing
            // the remaining ids unpins only the target. For example, [a, b, c] with target b
            // becomes [a, c].
            applyPinnedShortcutIdsForPackage(launcherApps, shortcut.packageName, remainingIds, userHandle)
            true
        }.getOrElse { e ->
            logWarning("Failed deleting shortcut ${shortcut.packageName}:${shortcut.shortcutId}", e)
            false
        }
        logDebug("deleteShortcut result package=${shortcut.packageName} id=${shortcut.shortcutId} deleted=$success")
        return success
    }

    // Intentionally a no-op.
    private fun logDebug(message: String) {
    }

    // Any exception thrown by Log.w is swallowed, so a logging call never makes its caller fail.
    private fun logWarning(message: String, error: Throwable? = null) {
        runCatching {
            if (error != null) {
                Log.w(TAG, message, error)
            } else {
                Log.w(TAG, message)
            }
        }
    }
}
