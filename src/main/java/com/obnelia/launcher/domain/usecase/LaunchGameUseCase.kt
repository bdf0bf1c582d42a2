package com.obnelia.launcher.domain.usecase

import android.content.Context
import android.content.pm.LauncherApps
import android.net.Uri
import android.os.UserHandle
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.models.AndroidLaunchUri
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.ObneLiaConfigRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.repository.UserPlayerRepository
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.events.GameUpdateType
import com.obnelia.launcher.launcher.EmulatorLauncher
import com.obnelia.launcher.launcher.UnifiedEmulatorLauncher
import com.obnelia.launcher.launcher.addFrontendLaunchFlags
import com.obnelia.launcher.launcher.createFrontendLaunchOptions
import com.obnelia.launcher.utils.PackageUtils
import com.obnelia.launcher.utils.UriUtils
import com.obnelia.launcher.utils.WindowsLaunchPlayerSelector
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Orchestrates launching a game through all available layers:
 *
 * 1. Per-ROM explicit player — `rom.playerUniqueId`
 * 2. Tile-action player override — `customPlayerUniqueId`
 * 3. Per-Windows-ROM filename override — `windows_launch` rules,
 *    via `WindowsLaunchPlayerSelector.pickEffectivePlayerUniqueId`
 * 4. Platform default: the primary record's player, the first user-defined player of a
 *    custom platform, the legacy `platform_emulators` package/core, and self-heal to the
 *    best installed player.
 *
 * `previousFailureReason` is threaded through any subsequent failure so users can see
 * which step was tried first.
 */
class LaunchGameUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val platformRepository: PlatformRepository,
    private val romRepository: RomRepository,
    private val emulatorLauncher: EmulatorLauncher,
    private val unifiedLauncher: UnifiedEmulatorLauncher,
    private val eventBus: AppEventBus,
    private val platformJsonRepository: PlatformJsonRepository,
    private val obneLiaConfigRepository: ObneLiaConfigRepository,
    private val userPlayerRepository: UserPlayerRepository,
) {
    /**
     * Parses ROM URI strings; replaceable through the secondary constructor.
     */
    private var uriParser: (String) -> Uri = { uriStr -> Uri.parse(uriStr) }

    /**
     * Provides the UserHandle to pass to LauncherApps.startShortcut.
     * Defaults to myUserHandle() (current user).
     */
    private var shortcutUserHandleProvider: () -> UserHandle =
        { android.os.Process.myUserHandle() }

    /**
     * Property initializers run in the primary constructor before this body, so these assignments
     * replace the defaults rather than being overwritten by them.
     */
    constructor(
        context: Context,
        platformRepository: PlatformRepository,
        romRepository: RomRepository,
        emulatorLauncher: EmulatorLauncher,
        unifiedLauncher: UnifiedEmulatorLauncher,
        eventBus: AppEventBus,
        platformJsonRepository: PlatformJsonRepository,
        obneLiaConfigRepository: ObneLiaConfigRepository,
        userPlayerRepository: UserPlayerRepository,
        shortcutUserHandleProvider: () -> UserHandle,
        uriParser: (String) -> Uri = { uriStr -> Uri.parse(uriStr) }
    ) : this(
        context,
        platformRepository,
        romRepository,
        emulatorLauncher,
        unifiedLauncher,
        eventBus,
        platformJsonRepository,
        obneLiaConfigRepository,
        userPlayerRepository
    ) {
        this.shortcutUserHandleProvider = shortcutUserHandleProvider
        this.uriParser = uriParser
    }

    suspend operator fun invoke(
        romUriString: String,
        platformId: String,
        romId: String? = null,
        /** Target display ID for multi-display launch. null = default display. */
        targetDisplayId: Int? = null,
        /** Tile-action override: when non-null, this player is tried before the platform default. */
        customPlayerUniqueId: String? = null,
        /** ROM filename (without path). May be null — a Uri-derived fallback is used instead.
         *  Used only for the Windows launch rules. */
        romFileName: String? = null
    ): EmulatorLauncher.LaunchResult = withContext(Dispatchers.IO) {
        val romUri = uriParser(romUriString)

        // Android launch targets start the app or the pinned shortcut itself, not an emulator.
        AndroidLaunchUri.parseAppPackage(romUriString)?.let { return@withContext launchAndroidApp(it, targetDisplayId) }
        AndroidLaunchUri.parseShortcut(romUriString)?.let {
            return@withContext launchAndroidShortcut(it.packageName, it.shortcutId, targetDisplayId)
        }

        // 1. Per-ROM explicit player override.
        //    Highest precedence — beats platform default and self-heal rules. Non-null only
        //    when the user explicitly linked a specific player to this individual ROM.
        if (romId != null) {
            // A missing ROM or a blank playerUniqueId skips this step instead of failing the
            // launch.
            val rom = romRepository.getRomById(romId, platformId)
            val romPlayerId = rom?.customPlayerUniqueId
            if (!romPlayerId.isNullOrBlank()) {
                val result = unifiedLauncher.launchGame(romUri, romPlayerId, targetDisplayId)
                // A non-Success result is dropped here, and its reason does not reach the final
                // result.
                if (result is UnifiedEmulatorLauncher.LaunchResult.Success)
                    return@withContext EmulatorLauncher.LaunchResult.Success
                // Per-ROM choice failed; fall through to per-Windows-ROM override and then platform default.
            }
        }

        // 2. Tile-action override: treat the requested playerUniqueId as the effective
        //    "default" for this launch.
        if (customPlayerUniqueId != null) {
            val result = unifiedLauncher.launchGame(romUri, customPlayerUniqueId, targetDisplayId)
            if (result is UnifiedEmulatorLauncher.LaunchResult.Success)
                return@withContext EmulatorLauncher.LaunchResult.Success
            // Tile-action launch failed — fall through to platform default.
        }

        // 3. Windows-platform override: filename-keyed rules win first, otherwise the
        //    automatic pick. Only fires for the windows platform.
        if (romId != null && platformId == WINDOWS_PLATFORM_ID) {
            // Requires romId even though the rules key on the filename. A Windows launch without
            // romId goes straight to the platform default.
            val windowsOverride = launchWindowsWithEffectiveDefault(romUri, romUriString, romFileName, targetDisplayId)
            if (windowsOverride != null) return@withContext windowsOverride
            // No per-Windows-ROM override applied — fall through to platform default below.
        }

        // 4. Platform default.
        launchWithPlatformDefault(romUri, platformId, targetDisplayId)
    }.also { result ->
        // A launch that did not fail is recorded, for Recently played and the last played cards.
        if (romId != null && result !is EmulatorLauncher.LaunchResult.Failure) {
            romRepository.recordGameLaunch(romId, platformId)
            eventBus.emitData(DataEvent.GameUpdated(romId, platformId, GameUpdateType.LAST_LAUNCHED))
        }
    }

    /**
     * Windows-platform default. Picks a player per the filename-keyed rules, falling back
     * to the automatic choice.
     *
     * Returns null when:
     * - there's no ROM filename to match against, or
     * - no player could be chosen, or
     * - the launch step itself fails (caller falls through to the platform default).
     */
    private suspend fun launchWindowsWithEffectiveDefault(
        romUri: Uri,
        romUriString: String,
        romFileName: String?,
        targetDisplayId: Int?
    ): EmulatorLauncher.LaunchResult? {
        // An explicit filename wins over one derived from the URI. If both are null, no rule can
        // match and this step is skipped.
        val fileName = romFileName ?: resolveFileName(romUriString) ?: return null

        val installed = PackageUtils.getInstalledPackageNames(context)
        val players = platformJsonRepository.getPlayersForPlatform(WINDOWS_PLATFORM_ID)
        val userDefault = platformRepository.getPrimaryEmulator(WINDOWS_PLATFORM_ID)
        // Computed before the rules are read so the selector can fall back to it when no filename
        // rule matches.
        val autoChoice = WindowsLaunchPlayerSelector.findDefaultPlayerUniqueId(
            primaryEmulator = userDefault,
            platformPlayers = players,
            installedPackages = installed
        )

        val rules = obneLiaConfigRepository.getWindowsLaunchRules()
        // userChoice is null because a per-ROM explicit player was already tried in step 1. A null
        // pick means no player could be chosen and the step is skipped.
        val effectiveId = WindowsLaunchPlayerSelector.pickEffectivePlayerUniqueId(
            fileName = fileName,
            rules = rules,
            platformPlayers = players,
            installedPackages = installed,
            defaultPlayerUniqueId = autoChoice,
            customPlayerUniqueId = null  // user-explicit goes through the ROM-playerUniqueId step
        ) ?: return null

        val result = unifiedLauncher.launchGame(romUri, effectiveId, targetDisplayId)
        // Failure maps to null so invoke continues with the platform default.
        return when (result) {
            is UnifiedEmulatorLauncher.LaunchResult.Success -> EmulatorLauncher.LaunchResult.Success
            // Failure → null so caller falls through to platform_emulators default
            is UnifiedEmulatorLauncher.LaunchResult.Failure -> null
        }
    }

    private companion object {
        /**
         * Matched by exact string equality against platformId.
         */
        private const val WINDOWS_PLATFORM_ID = "windows"
    }

    /**
     * Best-effort filename extraction — prefers `UriUtils.getPathFromUri`. Falls back to
     * substringAfterLast('/') on the raw URI string when resolving the path throws.
     */
    private fun resolveFileName(romUriString: String): String? {
        return try {
            val pathFromUri = UriUtils.getPathFromUri(context, Uri.parse(romUriString))
            // getPathFromUri returning null yields null, not the raw-string fallback; that
            // fallback is used only when resolving throws.
            pathFromUri?.substringAfterLast('/')
        } catch (_: Exception) {
            romUriString.substringAfterLast('/')
        }
    }

    /**
     * @param previousFailureReason If an earlier step failed, pass the failure reason here
     *        so the result includes "Custom player launch failed: <reason>. ...".
     */
    private suspend fun launchWithPlatformDefault(
        romUri: Uri,
        platformId: String,
        targetDisplayId: Int?,
        previousFailureReason: String? = null
    ): EmulatorLauncher.LaunchResult {
        val platform = platformRepository.getPlatformById(platformId)
        val emulator = platformRepository.getPrimaryEmulator(platformId)
        // A blank playerUniqueId counts as absent, so that record skips the player step and goes
        // to the legacy package/core dispatch.
        val platformDefaultPlayerId = emulator?.playerUniqueId?.takeIf { it.isNotBlank() }

        // Platform primary action-bar player.
        if (platformDefaultPlayerId != null) {
            // If this launch fails, the same primary record still drives the legacy dispatch
            // below.
            val result = unifiedLauncher.launchGame(romUri, platformDefaultPlayerId, targetDisplayId)
            if (result is UnifiedEmulatorLauncher.LaunchResult.Success) {
                return EmulatorLauncher.LaunchResult.Success
            }
        }

        // Custom platform without a primary player: use its first user-defined player.
        if (platform != null && platform.isCustom && platformDefaultPlayerId == null) {
            // Reached only when there is no primary player id, so a custom platform whose primary
            // player just failed never falls back to its user-defined players. An empty list skips
            // this step.
            val firstPlayer = userPlayerRepository.getPlayersForPlatform(platformId).firstOrNull()
            if (firstPlayer != null) {
                val player = userPlayerRepository.toPlayer(firstPlayer)
                val result = unifiedLauncher.launchWithPlayer(romUri, player, targetDisplayId)
                if (result is UnifiedEmulatorLauncher.LaunchResult.Success) {
                    return EmulatorLauncher.LaunchResult.Success
                }
            }
        }

        // With no primary record, self-heal is the only route left. Its null result covers a null,
        // custom or native Android platform, no best player, or a failed launch.
        if (emulator == null) {
            // Last resort: self-heal to the best installed player
            val selfHealResult = selfHealWithBestInstalledPlayer(platform, romUri, targetDisplayId, alreadyTriedPlayerUniqueId = null)
            if (selfHealResult != null) return selfHealResult
            if (previousFailureReason != null) {
                return EmulatorLauncher.LaunchResult.Failure(
                    "Custom player launch failed: $previousFailureReason. No emulator configured for this platform"
                )
            }
            return EmulatorLauncher.LaunchResult.Failure("No emulator configured for this platform")
        }

        // Legacy path: dispatch the platform_emulators primary record to EmulatorLauncher directly.
        val result = emulatorLauncher.launchRom(
            romUri = romUri,
            emulatorPackage = emulator.emulatorPackage,
            coreName = emulator.coreName,
            platformInternalName = platform?.internalName,
            targetDisplayId = targetDisplayId
        )

        // Self-heal: if the configured package is missing, repair with the best available alternative
        if (result is EmulatorLauncher.LaunchResult.Failure &&
            emulator.emulatorPackage !in PackageUtils.getInstalledPackageNames(context)) {
            // Passes the primary record's player id so self-heal does not relaunch a player that
            // already failed above. When that id is null, any best player may be tried.
            val selfHealResult = selfHealWithBestInstalledPlayer(platform, romUri, targetDisplayId, platformDefaultPlayerId)
            if (selfHealResult != null) return selfHealResult
        }

        // Carry the earlier failure reason forward
        if (previousFailureReason != null && result is EmulatorLauncher.LaunchResult.Failure) {
            // Both reasons are joined, e.g. "Custom player launch failed: A. Fallback to platform
            // default failed: B".
            return EmulatorLauncher.LaunchResult.Failure(
                "Custom player launch failed: $previousFailureReason. Fallback to platform default failed: ${result.reason}"
            )
        }
        // Returned as is, Success or Failure. Self-heal ran only if the configured package is not
        // installed, so an installed package whose launch failed ends here.
        return result
    }

    /**
     * Self-heal: picks the best installed player for [platform], launches the ROM with it
     * and, on success, updates the platform_emulators primary.
     *
     * @param alreadyTriedPlayerUniqueId Player that was already tried, so it is not retried.
     *
     * Returns null when:
     * - Platform is null
     * - The platform is a "Custom Platform" (user manages it themselves)
     * - The platform is native Android
     * - No better player is available or its launch fails
     */
    private suspend fun selfHealWithBestInstalledPlayer(
        platform: Platform?,
        romUri: Uri,
        targetDisplayId: Int?,
        alreadyTriedPlayerUniqueId: String?
    ): EmulatorLauncher.LaunchResult? {
        // These platforms are never self-healed, so their primary record is never rewritten here.
        if (platform == null || platform.isCustom || platform.isNativeAndroid) return null

        val installedPkgs = PackageUtils.getInstalledPackageNames(context)
        val bestPlayerId = obneLiaConfigRepository.getBestPlayer(platform.internalName, installedPkgs)
            ?: return null

        // Avoid retrying the same player that possibly just failed
        if (bestPlayerId == alreadyTriedPlayerUniqueId) return null

        // Looked up before launching so the repair can use its package and core. An unknown id
        // ends self-heal without any launch.
        val player = platformJsonRepository.getPlayer(bestPlayerId) ?: return null

        val result = unifiedLauncher.launchGame(romUri, bestPlayerId, targetDisplayId)
        // A failed launch leaves the primary record unchanged.
        if (result !is UnifiedEmulatorLauncher.LaunchResult.Success) return null

        // Update platform_emulators primary to the player that actually works
        val coreName = player.retroArchCoreName
        val packageName = player.packageName
        // Without a package name the launch still counts as success, but the primary record is
        // left as is, so the next launch takes the same path.
        if (packageName != null) {
            platformRepository.updatePrimaryEmulator(
                platformId = platform.id,
                emulatorPackage = packageName,
                coreName = coreName,
                playerUniqueId = bestPlayerId
            )
        }

        return EmulatorLauncher.LaunchResult.Success
    }

    private fun launchAndroidApp(packageName: String, targetDisplayId: Int?): EmulatorLauncher.LaunchResult {
        return try {
            // Null when the package has no launcher activity or is not installed.
            val intent = context.packageManager.getLaunchIntentForPackage(packageName)
            if (intent != null) {
                val options = context.createFrontendLaunchOptions(targetDisplayId)
                intent.addFrontendLaunchFlags()
                context.startActivity(intent, options)
                EmulatorLauncher.LaunchResult.Success
            } else {
                EmulatorLauncher.LaunchResult.Failure("No launch intent found for $packageName")
            }
        } catch (e: Exception) {
            // Any exception thrown while starting the activity becomes a Failure carrying its
            // message.
            EmulatorLauncher.LaunchResult.Failure("Failed to launch: ${e.message}")
        }
    }

    /**
     * Launches an Android App Shortcut through [LauncherApps.startShortcut].
     * Requires this app to hold the shortcut host permission (default launcher).
     */
    private fun launchAndroidShortcut(
        packageName: String,
        shortcutId: String,
        targetDisplayId: Int?
    ): EmulatorLauncher.LaunchResult {
        return try {
            // A null or differently typed service becomes a Failure instead of a crash.
            val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as? LauncherApps
                ?: return EmulatorLauncher.LaunchResult.Failure("LauncherApps service unavailable")
            // startShortcut throws without this permission. Checking first gives a readable
            // reason.
            if (!launcherApps.hasShortcutHostPermission()) {
                return EmulatorLauncher.LaunchResult.Failure(
                    "ObneLia must be set as the default launcher to launch shortcuts"
                )
            }
            // The user handle comes from shortcutUserHandleProvider, which is the current user
            // unless the secondary constructor replaced it.
            launcherApps.startShortcut(
                packageName,
                shortcutId,
                /* sourceBounds = */ null,
                context.createFrontendLaunchOptions(targetDisplayId),
                shortcutUserHandleProvider()
            )
            EmulatorLauncher.LaunchResult.Success
        } catch (e: Exception) {
            EmulatorLauncher.LaunchResult.Failure("Failed to launch shortcut: ${e.message}")
        }
    }
}
