/*
 * Builds the list of Android launch targets for one platform, made of installed apps and pinned
 * shortcuts, and turns them into ROM entries and icon cover targets. invoke looks up the platform
 * and calls buildSyncData. It then passes the result to the ROM repository, the icon cover
 * repository and the selection cleanup, in that order. All of this runs on the IO dispatcher.
 * buildSyncData filters apps and shortcuts by the mode and by the platform's stored selection map,
 * whose keys are package names for apps and pin keys for shortcuts. Without shortcut host
 * permission, shortcut entries that were stored before are carried over, and shortcut selections
 * are left alone.
 */
package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.models.AndroidLaunchUri
import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.data.repositories.AndroidAppIconCoverRepository
import com.obnelia.launcher.data.repositories.AndroidAppIconCoverTarget
import com.obnelia.launcher.data.repository.EmulatorRepository
import com.obnelia.launcher.data.repository.PlatformAndroidLaunchTargetRepository
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.utils.LauncherShortcutPlatformResolver
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

class SyncPlatformAndroidLaunchTargetsUseCase @Inject constructor(
    private val getInstalledAppsUseCase: GetInstalledAppsUseCase,
    private val getPinnedShortcutsUseCase: GetPinnedShortcutsUseCase,
    private val emulatorRepository: EmulatorRepository,
    private val androidAppIconCoverRepository: AndroidAppIconCoverRepository,
    private val platformAndroidLaunchTargetRepository: PlatformAndroidLaunchTargetRepository,
    private val platformJsonRepository: PlatformJsonRepository,
    private val platformRepository: PlatformRepository,
    private val romRepository: RomRepository
) {

    /**
     * An unknown platform id throws IllegalArgumentException before any repository write happens.
     * The same syncData value feeds all three writes and is then returned to the caller.
     */
    suspend operator fun invoke(
        platformId: String,
        mode: PlatformAndroidLaunchTargetMode
    ): PlatformAndroidLaunchTargetSyncData = withContext(Dispatchers.IO) {
        val platform = platformRepository.getPlatformById(platformId)
            ?: throw IllegalArgumentException("Platform not found: $platformId")

        // The platform's internalName, not its id, is what the shortcut resolver is keyed on when
        // shortcuts are matched and defaulted.
        val syncData = buildSyncData(platformId, platform.internalName, mode)

        romRepository.syncPlatformRoms(platformId, syncData.entries)
        syncIconCovers(platformId, syncData)
        cleanupUnavailableSelections(platformId, syncData)

        syncData
    }

    /**
     * This can be called apart from invoke with data from buildSyncData. Targets exist only for
     * apps and shortcuts selected in this pass, so preserved shortcut entries get no icon target.
     */
    suspend fun syncIconCovers(
        platformId: String,
        syncData: PlatformAndroidLaunchTargetSyncData
    ) {
        androidAppIconCoverRepository.syncFallbackIconCovers(
            platformId = platformId,
            targets = syncData.iconCoverTargets
        )
    }

    /**
     * This method reads state and returns the result without writing ROMs or selections itself.
     * The writes are left to invoke or to the caller.
     */
    suspend fun buildSyncData(
        platformId: String,
        platformInternalName: String,
        mode: PlatformAndroidLaunchTargetMode
    ): PlatformAndroidLaunchTargetSyncData = withContext(Dispatchers.IO) {
        platformJsonRepository.initialize()

        // first() takes only the current emission of each flow, so later changes to the installed
        // apps or pinned shortcuts are not seen in this pass.
        val apps = getInstalledAppsUseCase().first()
        val pinnedShortcutsResult = getPinnedShortcutsUseCase().first()
        // A missing key means the user made no explicit choice, so the mode-specific default below
        // applies. A stored true or false always overrides that default.
        val selectionMap = platformAndroidLaunchTargetRepository.getSelectionMap(platformId)

        // Apps are picked per mode. In AndroidPlatform, an app with no stored choice is included
        // when isGame is true and shouldExcludeFromGames is false, while a stored false drops even
        // a game. In Manual, only apps stored as true are kept. PlatformShortcutsOnly yields no
        // apps.
        val selectedApps = when (mode) {
            PlatformAndroidLaunchTargetMode.AndroidPlatform,
            PlatformAndroidLaunchTargetMode.Manual -> apps
                .filter { app ->
                    when (mode) {
                        PlatformAndroidLaunchTargetMode.AndroidPlatform ->
                            selectionMap[app.packageName] ?: (app.isGame && !emulatorRepository.shouldExcludeFromGames(app.packageName))
                        PlatformAndroidLaunchTargetMode.Manual ->
                            selectionMap[app.packageName] == true
                        PlatformAndroidLaunchTargetMode.PlatformShortcutsOnly -> false
                    }
                }
            PlatformAndroidLaunchTargetMode.PlatformShortcutsOnly -> emptyList()
        }
        val appEntries = selectedApps.map { app -> app.toRomEntry(platformId) }
        val appIconCoverTargets = selectedApps.map { app -> app.toIconCoverTarget() }

        // Pinned shortcuts can only be listed with host permission, so without it no shortcut
        // entries or targets come from this pass.
        val supportedShortcutItems = if (pinnedShortcutsResult.hasShortcutHostPermission) {
            supportedShortcuts(mode, platformInternalName, pinnedShortcutsResult.shortcuts, apps)
        } else {
            emptyList()
        }

        // Shortcut defaults are the reverse of the app defaults. AndroidPlatform needs an explicit
        // true. Manual and PlatformShortcutsOnly fall back to the resolver's default for the
        // platform and the shortcut's package when no choice is stored.
        val selectedShortcutItems = supportedShortcutItems
            .filter { item ->
                when (mode) {
                    PlatformAndroidLaunchTargetMode.AndroidPlatform ->
                        selectionMap[item.pinKey] == true
                    PlatformAndroidLaunchTargetMode.Manual ->
                        selectionMap[item.pinKey] ?: LauncherShortcutPlatformResolver.shouldAutoIncludeShortcutByDefault(platformInternalName, item.packageName)
                    PlatformAndroidLaunchTargetMode.PlatformShortcutsOnly ->
                        selectionMap[item.pinKey] ?: LauncherShortcutPlatformResolver.shouldAutoIncludeShortcutByDefault(platformInternalName, item.packageName)
                }
            }
        val shortcutEntries = selectedShortcutItems.map { item -> item.toRomEntry(platformId) }
        val shortcutIconCoverTargets = selectedShortcutItems.map { item -> item.toIconCoverTarget() }

        // Without host permission the shortcuts can't be listed, so already synced shortcut entries are kept.
        val preservedShortcutEntries = if (pinnedShortcutsResult.hasShortcutHostPermission) {
            emptyList()
        } else {
            // Only stored ROMs whose uri parses as a shortcut launch uri are kept. Hidden ones are
            // included, so they survive the ROM sync unchanged.
            romRepository.getAllRomsForPlatformIncludingHidden(platformId)
                .filter { rom -> AndroidLaunchUri.parseShortcut(rom.uri) != null }
        }

        logDebug(
            "buildSyncData platform=$platformId mode=$mode apps=${appEntries.size} " +
                "shortcuts=${shortcutEntries.size} preservedShortcuts=${preservedShortcutEntries.size} " +
                "hostPermission=${pinnedShortcutsResult.hasShortcutHostPermission}"
        )

        // validShortcutKeys comes from the supported shortcuts before the selection filter.
        // Shortcuts that still exist but are deselected therefore keep their stored choice during
        // cleanup. installedPackageNames likewise covers every installed app, not just the
        // selected ones.
        PlatformAndroidLaunchTargetSyncData(
            entries = appEntries + shortcutEntries + preservedShortcutEntries,
            iconCoverTargets = appIconCoverTargets + shortcutIconCoverTargets,
            installedPackageNames = apps.map { it.packageName },
            validShortcutKeys = supportedShortcutItems.map { it.pinKey },
            hasShortcutHostPermission = pinnedShortcutsResult.hasShortcutHostPermission
        )
    }

    /**
     * Selections for uninstalled apps are always pruned. Shortcut pruning is skipped without host
     * permission, because validShortcutKeys is then empty only because the shortcuts could not be
     * listed.
     */
    suspend fun cleanupUnavailableSelections(
        platformId: String,
        syncData: PlatformAndroidLaunchTargetSyncData
    ) {
        platformAndroidLaunchTargetRepository.cleanupUninstalledApps(platformId, syncData.installedPackageNames)
        if (!syncData.hasShortcutHostPermission) {
            return
        }
        platformAndroidLaunchTargetRepository.cleanupUnavailableShortcuts(platformId, syncData.validShortcutKeys)
    }

    /**
     * Every mode returns shortcuts sorted by lowercase label. PlatformShortcutsOnly first keeps
     * only shortcuts whose package matches, ignoring case, one of the source packages the resolver
     * supports for this platform.
     */
    private fun supportedShortcuts(
        mode: PlatformAndroidLaunchTargetMode,
        platformInternalName: String,
        shortcuts: List<LauncherShortcutItem>,
        apps: List<InstalledApp>
    ): List<LauncherShortcutItem> {
        return when (mode) {
            PlatformAndroidLaunchTargetMode.PlatformShortcutsOnly -> {
                val sourcePackages = LauncherShortcutPlatformResolver
                    .supportedSourcePackagesForPlatform(platformInternalName)
                    .map { it.lowercase() }
                    .toSet()

                shortcuts
                    .filter { shortcut -> shortcut.packageName.lowercase() in sourcePackages }
                    .sortedBy { it.label.lowercase() }
            }
            PlatformAndroidLaunchTargetMode.AndroidPlatform -> {
                filterAndroidPlatformShortcuts(shortcuts, apps)
            }
            PlatformAndroidLaunchTargetMode.Manual -> {
                shortcuts.sortedBy { it.label.lowercase() }
            }
        }
    }

    /**
     * A shortcut is kept when its package is an emulator. Otherwise it is kept only when its
     * package is an installed app with isGame true that shouldExcludeFromGames does not exclude.
     * For example, with shortcuts from an emulator and from a notes app, only the emulator's is
     * kept. With only the notes app's, the fallback below returns it.
     */
    private fun filterAndroidPlatformShortcuts(
        shortcuts: List<LauncherShortcutItem>,
        apps: List<InstalledApp>
    ): List<LauncherShortcutItem> {
        val appsByPackage = apps.associateBy { it.packageName }

        val filtered = shortcuts.filter { shortcut ->
            if (emulatorRepository.isEmulator(shortcut.packageName)) {
                true
            } else {
                val app = appsByPackage[shortcut.packageName]
                app != null &&
                    app.isGame &&
                    !emulatorRepository.shouldExcludeFromGames(shortcut.packageName)
            }
        }.sortedBy { it.label.lowercase() }

        // Fall back to every shortcut when none belongs to an emulator or game.
        return if (filtered.isNotEmpty()) {
            filtered
        } else {
            logDebug("filterAndroidPlatformShortcuts fallback rawCount=${shortcuts.size}")
            shortcuts.sortedBy { it.label.lowercase() }
        }
    }

    /**
     * The entry id is the package name here and must stay equal to the one in toIconCoverTarget so
     * that entry and cover pair up.
     */
    private fun InstalledApp.toRomEntry(platformId: String) = RomEntry(
        id = packageName,
        fileName = packageName,
        platformId = platformId,
        uri = AndroidLaunchUri.app(packageName),
        displayName = appName
    )

    /**
     * selectionKey is the package name, which is the same value as the app entry id and its
     * selection map key.
     */
    private fun InstalledApp.toIconCoverTarget() = AndroidAppIconCoverTarget(
        selectionKey = packageName,
        packageName = packageName,
        displayName = appName
    )

    /**
     * The pin key serves as id, fileName and selection map key. This keeps the entry tied to the
     * stored choice and to the selectionKey in toIconCoverTarget.
     */
    private fun LauncherShortcutItem.toRomEntry(platformId: String) = RomEntry(
        id = pinKey,
        fileName = pinKey,
        platformId = platformId,
        uri = AndroidLaunchUri.shortcut(packageName, shortcutId),
        displayName = label
    )

    /**
     * Unlike the app target, this one also carries the shortcutId, beside the package name and the
     * pin key used as selectionKey.
     */
    private fun LauncherShortcutItem.toIconCoverTarget() = AndroidAppIconCoverTarget(
        selectionKey = pinKey,
        packageName = packageName,
        shortcutId = shortcutId,
        displayName = label
    )

    private fun logDebug(message: String) {}

    companion object {
        private const val TAG = "PlatformAndroidTargets"
    }
}
