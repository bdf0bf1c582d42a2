package com.obnelia.launcher.utils

import android.content.pm.PackageManager
import com.obnelia.launcher.data.entities.PlatformEmulator
import com.obnelia.launcher.data.entities.UserPlayer
import com.obnelia.launcher.data.models.PlatformEmulatorCompatibility
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.UserPlayerRepository
import com.obnelia.launcher.ui.home.EmulatorOption

/**
 * Loads the emulator/player dropdown options for a platform.
 *
 * Pure: the PackageManager is passed in, and the user's saved emulator preference is matched
 * directly against player UniqueIds when one is saved; otherwise it is matched by package
 * (and core name, if set).
 */
object EmulatorOptionsLoader {

    /**
     * Load the available emulator options for a platform. Returns an EMPTY list when there are
     * fewer than 2 options — a single/no emulator shows no dropdown (nothing to choose).
     *
     * @param includeLegacyFallback also include compatible emulator packages that aren't in the
     *   PlatformJsonRepository player set.
     */
    suspend fun loadAvailableEmulators(
        platformInternalName: String,
        primaryEmulator: PlatformEmulator?,
        platformJsonRepository: PlatformJsonRepository,
        packageManager: PackageManager,
        includeLegacyFallback: Boolean = false,
        userPlayers: List<UserPlayer> = emptyList()
    ): List<EmulatorOption> {
        // Only packages the repository knows are probed. NameNotFoundException counts as not
        // installed, but any other exception propagates to the caller.
        val installedPackages = platformJsonRepository.getAllEmulatorPackages()
            .filter { packageName ->
                try {
                    packageManager.getPackageInfo(packageName, 0)
                    true
                } catch (e: android.content.pm.PackageManager.NameNotFoundException) {
                    false
                }
            }.toSet()

        // Options from compatibility-JSON players, then the legacy fallback and user players.
        val availablePlayers = platformJsonRepository.getAvailablePlayers(platformInternalName, installedPackages)
        val options = mutableListOf<EmulatorOption>()
        // Ensures at most one JSON player is pre-selected, even when several players share the
        // saved package and core.
        var firstOptionHandled = false

        availablePlayers.forEach { player ->
            val packageName = player.packageName ?: return@forEach
            val displayName = EmulatorDisplayUtils.getDisplayNameForPlayer(player, packageManager) ?: player.displayName
            // Match the user's saved choice directly against the player UniqueId so we select the
            // exact player the user picked (not just any player that shares the package). Only the
            // first matching player is selected.
            val isSelected = if (primaryEmulator?.playerUniqueId != null) {
                player.uniqueId == primaryEmulator.playerUniqueId
            } else {
                // With no saved UniqueId, matching falls back to the package. A null saved core
                // accepts any core of that package, and the first such player wins.
                primaryEmulator != null && packageName == primaryEmulator.emulatorPackage &&
                    (primaryEmulator.coreName == null ||
                     player.retroArchCoreName == primaryEmulator.coreName)
            } && !firstOptionHandled
            if (isSelected) firstOptionHandled = true

            options.add(
                EmulatorOption(
                    playerUniqueId = player.uniqueId,
                    packageName = packageName,
                    displayName = displayName,
                    coreName = player.retroArchCoreName,
                    isDefault = isSelected
                )
            )
        }

        // Optional legacy fallback: compatible emulator packages not already present in the
        // PlatformJsonRepository player set and currently installed.
        if (includeLegacyFallback) {
            val compatPlatform = PlatformEmulatorCompatibility.getPlatformByInternalName(platformInternalName)
            // Packages already offered by a JSON player are skipped, so the fallback never adds a
            // second option for the same package.
            compatPlatform?.compatibleEmulatorPackages?.forEach { packageName ->
                if (options.none { it.packageName == packageName } &&
                    installedPackages.contains(packageName)) {
                    val isSelected = packageName == primaryEmulator?.emulatorPackage &&
                        userPlayers.none {
                            it.uniqueId == primaryEmulator?.playerUniqueId && it.emulatorPackage in installedPackages
                        }
                    // The saved core is carried only onto the selected entry, so its label reads
                    // "<label> (<core>)". Other fallback entries show the plain label.
                    val coreName = if (isSelected && primaryEmulator != null) primaryEmulator.coreName else null
                    options.add(
                        EmulatorOption(
                            playerUniqueId = null,
                            packageName = packageName,
                            displayName = EmulatorDisplayUtils.getDisplayName(
                                packageName, coreName, packageManager
                            ),
                            coreName = coreName,
                            isDefault = isSelected
                        )
                    )
                }
            }
        }

        // User-defined players join the dropdown alongside JSON players.
        options.addAll(
            userPlayerOptions(
                userPlayers = userPlayers,
                installedPackages = installedPackages,
                primaryPlayerUniqueId = primaryEmulator?.playerUniqueId
            )
        )

        // Entries are sorted case-insensitively by label, so JSON, fallback and custom entries
        // interleave. With zero or one option an empty list is returned, so no dropdown appears.
        return if (options.size >= 2) options.sortedBy { it.displayName.lowercase() } else emptyList()
    }

    /**
     * Convert the user's saved player profiles into dropdown options, dropping any whose
     * emulator app is no longer installed.
     */
    fun userPlayerOptions(
        userPlayers: List<UserPlayer>,
        installedPackages: Set<String>,
        primaryPlayerUniqueId: String?
    ): List<EmulatorOption> =
        userPlayers
            .filter { it.emulatorPackage in installedPackages }
            .map { profile ->
                EmulatorOption(
                    playerUniqueId = profile.uniqueId,
                    packageName = profile.emulatorPackage,
                    displayName = UserPlayerRepository.displayLabel(
                        profile.name,
                        profile.amStartArguments
                    ),
                    coreName = UserPlayerRepository.extractRetroArchCoreName(
                        profile.amStartArguments
                    ),
                    // Only the saved choice may be pre-selected for a user profile.
                    isDefault = profile.uniqueId == primaryPlayerUniqueId,
                    isCustomPlayer = true
                )
            }
}
