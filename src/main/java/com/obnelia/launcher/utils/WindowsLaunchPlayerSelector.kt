package com.obnelia.launcher.utils

import com.obnelia.launcher.data.entities.PlatformEmulator
import com.obnelia.launcher.data.models.daijishou.Player
import com.obnelia.launcher.data.repository.WindowsLaunchRule

/**
 * Pure decision helpers that map a Windows game launch (by file extension) to
 * the emulator that should run it.
 */
object WindowsLaunchPlayerSelector {

    /**
     * Sentinel separating "the default already handles this extension, so keep it" from null,
     * which means the SmartGameHub logic has no opinion and the general checks should run.
     */
    private const val USE_PLATFORM_DEFAULT = "__USE_PLATFORM_DEFAULT__"

    /**
     * Find the platform default player for Windows based on configured emulator.
     * Returns the player's uniqueId or null if not found/installed.
     */
    fun findDefaultPlayerUniqueId(
        primaryEmulator: PlatformEmulator?,
        platformPlayers: List<Player>,
        installedPackages: Set<String>
    ): String? {
        if (primaryEmulator == null) {
            return null
        }

        // First try by exact player uniqueId if specified
        primaryEmulator.playerUniqueId?.let { playerId ->
            platformPlayers.find { it.uniqueId == playerId }?.let { player ->
                if (player.packageName?.let(installedPackages::contains) == true) {
                    // Only returned when that player's package is installed; otherwise the
                    // package-name search below still runs.
                    return playerId
                }
            }
        }

        // Then try to find by package name
        return platformPlayers.find { player ->
            player.packageName == primaryEmulator.emulatorPackage &&
                player.packageName?.let(installedPackages::contains) == true
        }?.uniqueId
    }

    /**
     * Select the effective launch player for one game based on:
     * 1. Per-game custom player (highest priority)
     * 2. Extension-based override rule using default player as baseline (SmartGameHub aware)
     * 3. Platform default player
     */
    fun pickEffectivePlayerUniqueId(
        fileName: String,
        rules: List<WindowsLaunchRule>,
        platformPlayers: List<Player>,
        installedPackages: Set<String>,
        defaultPlayerUniqueId: String?,
        customPlayerUniqueId: String?
    ): String? {
        // 1. Per-game custom player takes ultimate priority
        if (!customPlayerUniqueId.isNullOrBlank()) {
            // A blank id counts as unset, the same as null.
            return customPlayerUniqueId
        }

        // 2. Try extension-based override
        val overridePlayer = pickOverridePlayer(
            fileName = fileName,
            rules = rules,
            platformPlayers = platformPlayers,
            installedPackages = installedPackages,
            defaultPlayerUniqueId = defaultPlayerUniqueId
        )
        // Null here means either the default covers the extension or no installed candidate
        // exists; both cases fall back to the default.
        if (overridePlayer != null) {
            return overridePlayer
        }

        // 3. Fall back to platform default
        return defaultPlayerUniqueId
    }

    /**
     * Per-extension override selection.
     * Uses Default Player as baseline: if it already handles the extension, no override.
     * Otherwise, finds the best candidate for the extension, with SmartGameHub upgrade logic.
     */
    fun pickOverridePlayer(
        fileName: String,
        rules: List<WindowsLaunchRule>,
        platformPlayers: List<Player>,
        installedPackages: Set<String>,
        defaultPlayerUniqueId: String?
    ): String? {
        // Uses the last dot only: "Game.Steam" gives "steam" and "a.tar.gz" gives "gz". No dot or
        // a trailing dot gives "", so no override.
        val ext = fileName.lowercase().substringAfterLast('.', "")
        if (ext.isEmpty()) return null

        // Find rule for this extension (including aliases)
        val matchingRule = rules.find { rule ->
            rule.extensions.any { rule_ext ->
                val rule_ext_lc = rule_ext.lowercase()
                // Case-insensitive, alias-aware and first-match: a file "x.steamappid" matches a
                // rule listing "Steam", and earlier rules win.
                rule_ext_lc == ext || extensionAliases(ext).contains(rule_ext_lc)
            }
        } ?: return null

        // --- Default Player as baseline ---
        if (defaultPlayerUniqueId != null) {
            // SmartGameHub special handling
            val smartResult = findSmartGameHubVariant(
                defaultPlayerUniqueId, ext, platformPlayers, installedPackages
            )
            if (smartResult != null) {
                // Any non-null SmartGameHub result ends the decision; the sentinel becomes null so
                // the default player is kept.
                return if (smartResult == USE_PLATFORM_DEFAULT) null else smartResult
            }

            // Check if default player covers this extension
            if (!shouldUsePlatformDefault(
                    defaultPlayerUniqueId, ext, matchingRule, platformPlayers, installedPackages
                )
            ) {
                // Default player doesn't cover this extension — find override
            } else {
                // Default player covers this extension, no override needed
                return null
            }
        }

        // --- Search preferred players ---
        val availableIds = platformPlayers.map { it.uniqueId }.toSet()

        // An exact id blocks prefix expansion. Otherwise every player whose id starts with the
        // entry is added in list order, and duplicates are dropped.
        val candidates = matchingRule.preferredPlayers
            .flatMap { preferred ->
                if (availableIds.contains(preferred)) {
                    listOf(preferred)
                } else {
                    platformPlayers
                        .filter { it.uniqueId.startsWith(preferred) }
                        .map { it.uniqueId }
                }
            }
            .distinct()

        // The first installed candidate in rule order wins; null if none is installed.
        for (candidateId in candidates) {
            val player = platformPlayers.find { it.uniqueId == candidateId }
            if (player?.packageName?.let(installedPackages::contains) == true) {
                return candidateId
            }
        }

        return null
    }

    /**
     * Check if the default player should be used (doesn't need override).
     * Used as baseline — the default player naturally covers what it's designed for.
     */
    private fun shouldUsePlatformDefault(
        defaultPlayerUniqueId: String,
        extension: String,
        rule: WindowsLaunchRule,
        platformPlayers: List<Player>,
        installedPackages: Set<String>
    ): Boolean {
        // A missing or uninstalled default never counts as covering the extension, so the override
        // search runs.
        val defaultPlayer = platformPlayers.find { it.uniqueId == defaultPlayerUniqueId }
            ?: return false

        if (defaultPlayer.packageName?.let(installedPackages::contains) != true) {
            return false
        }

        // Check if the rule's preferred players include the default player
        for (preferred in rule.preferredPlayers) {
            // Unlike the candidate search, this prefix must end at a dot: "a.b" matches "a.b.fork"
            // but not "a.bc".
            if (defaultPlayerUniqueId == preferred ||
                defaultPlayerUniqueId.startsWith("$preferred.")
            ) {
                return true
            }
        }

        // Check if the default player's supportedExtensions includes this extension
        if (defaultPlayer.supportedExtensions.contains(extension)) {
            return true
        }

        // Check if the default player's supportedExtensions includes any alias of this extension
        val aliases = extensionAliases(extension)
        for (alias in aliases) {
            if (defaultPlayer.supportedExtensions.contains(alias)) {
                return true
            }
        }

        return false
    }

    /**
     * Map extension to known aliases for cross-matching between platform extensions and player extensions.
     */
    private fun extensionAliases(extension: String): Set<String> {
        // Pairs are symmetric and keys are lowercase, so callers must pass a lowercased extension.
        return when (extension) {
            "steam" -> setOf("steamappid")
            "steamappid" -> setOf("steam")
            "epic" -> setOf("epicgame")
            "epicgame" -> setOf("epic")
            "txt" -> setOf("localgameid")
            "localgameid" -> setOf("txt")
            "pcgame" -> setOf("customgame")
            "customgame" -> setOf("pcgame")
            else -> emptySet()
        }
    }

    /**
     * Smart handling for SmartGameHub player variants.
     * If default is a SmartGameHub fork and the file extension is in its supported list,
     * skip overriding. If the extension is not supported, find a better SmartGameHub variant.
     */
    private fun findSmartGameHubVariant(
        defaultPlayerUniqueId: String,
        fileExtension: String,
        platformPlayers: List<Player>,
        installedPackages: Set<String>
    ): String? {
        val localBase = "windows.gamehub.lite.local"
        val steamBase = "steam.gamehub.lite"

        // Prefix checks, so forks such as "windows.gamehub.lite.local.fork" count as the same
        // family.
        val isDefaultLocal = defaultPlayerUniqueId.startsWith(localBase)
        val isDefaultSteam = defaultPlayerUniqueId.startsWith(steamBase)

        if (!isDefaultLocal && !isDefaultSteam) return null

        val isLocalExt = fileExtension in listOf("txt", "localgameid")
        val isSteamExt = fileExtension in listOf("steam", "steamappid")

        // Other extensions are left to the general rule logic.
        if (!isLocalExt && !isSteamExt) return null

        val defaultSupportsExt =
            (isDefaultLocal && isLocalExt) || (isDefaultSteam && isSteamExt)

        if (defaultSupportsExt) {
            return USE_PLATFORM_DEFAULT
        }

        // Extension not supported by default player, find a better variant
        val forkSuffix = extractGameHubForkSuffix(defaultPlayerUniqueId)
        // The default belongs to the other family here, so look for a variant matching the file's
        // family.
        val baseTarget = if (isSteamExt) steamBase else localBase

        // Try same fork version first
        if (forkSuffix != null) {
            // Example: default "windows.gamehub.lite.local.fork" with a ".steam" file tries
            // "steam.gamehub.lite.fork" first, then "steam.gamehub.lite".
            val forkMatch = platformPlayers.find {
                it.uniqueId == "$baseTarget.$forkSuffix" &&
                    it.packageName?.let(installedPackages::contains) == true
            }
            if (forkMatch != null) return forkMatch.uniqueId
        }

        // Fall back to default SmartGameHub
        val defaultMatch = platformPlayers.find {
            it.uniqueId == baseTarget &&
                it.packageName?.let(installedPackages::contains) == true
        }
        if (defaultMatch != null) return defaultMatch.uniqueId

        // Null lets pickOverridePlayer continue with the coverage check and rule candidates.
        return null
    }

    /**
     * Extract fork suffix from a SmartGameHub player ID.
     * e.g. "windows.gamehub.lite.local.fork" → "fork"
     */
    private fun extractGameHubForkSuffix(playerId: String): String? {
        // The prefix includes the trailing dot, so a bare base id yields null rather than "".
        if (playerId.startsWith("windows.gamehub.lite.local.")) {
            val suffix = playerId.removePrefix("windows.gamehub.lite.local.")
            return if (suffix.isNotEmpty()) suffix else null
        }
        if (playerId.startsWith("steam.gamehub.lite.")) {
            val suffix = playerId.removePrefix("steam.gamehub.lite.")
            return if (suffix.isNotEmpty()) suffix else null
        }
        return null
    }
}
