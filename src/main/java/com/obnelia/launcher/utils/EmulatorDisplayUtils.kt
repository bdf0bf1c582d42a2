package com.obnelia.launcher.utils

import android.content.pm.PackageManager
import com.obnelia.launcher.data.models.daijishou.Player
import java.util.Locale

/**
 * Centralized utility for getting user-friendly emulator names
 */
object EmulatorDisplayUtils {

    /**
     * Get user-friendly display name for a Player
     * Uses the installed app's label if available, otherwise the player's display name
     * (or a formatted package name when that display name looks like a package ID).
     * Windows shortcuts get a store prefix, e.g. "(STEAM) ...".
     */
    fun getDisplayNameForPlayer(player: Player, packageManager: PackageManager?): String? {
        // Without a package name there is nothing to look up in PackageManager, so the player's
        // display name is returned unchanged.
        val packageName = player.packageName ?: return player.displayName

        // If it's a RetroArch core, show friendly name
        if (player.isRetroArchCore && player.retroArchCoreName != null) {
            // A core falls back to "RetroArch" rather than the player's display name. This early
            // return also means cores never get a Windows store prefix.
            val appName = getAppLabel(packageManager, packageName) ?: "RetroArch"
            return "$appName (${player.retroArchCoreName})"
        }

        // Try to get the app's friendly label from PackageManager
        val appName = getAppLabel(packageManager, packageName)
            ?: run {
                val fallback = player.displayName
                // Avoid displaying a raw package ID as the player name: a display name with
                // 2 or more dots and no spaces is treated as a package ID.
                if (fallback.count { it == '.' } >= 2 && !fallback.contains(" ")) {
                    formatPackageName(packageName)
                } else {
                    fallback
                }
            }

        // For Windows shortcuts, add store prefix for easy identification
        val prefix = player.uniqueId?.let { getWindowsPlayerPrefix(it) }

        return if (prefix != null) "$prefix $appName" else appName
    }

    /**
     * Return the store prefix for a Windows shortcut player UniqueId, or null
     * if the player is not a Windows shortcut.
     */
    private fun getWindowsPlayerPrefix(uniqueId: String): String? {
        return when {
            // Checks run in order, so any "steam." id is Steam. The ".local" rule uses contains,
            // so it matches anywhere after the "windows." start.
            uniqueId.startsWith("steam.") -> "(STEAM)"
            uniqueId == "windows.app.gamenative.gog" -> "(GOG)"
            uniqueId == "windows.app.gamenative.epic" -> "(EPIC)"
            uniqueId == "windows.app.gamenative.custom" -> "(LOCAL)"
            uniqueId.startsWith("windows.") && uniqueId.contains(".local") -> "(LOCAL)"
            else -> null
        }
    }

    /**
     * Get user-friendly display name for a package
     * Tries to get the friendly app label from PackageManager first,
     * falls back to formatted package name if app not found.
     * With a core name the result is "<label> (<core>)", using "RetroArch" when no label is found.
     */
    fun getDisplayName(packageName: String, coreName: String?, packageManager: PackageManager?): String {
        // Try to get the app's friendly label from PackageManager
        val appLabel = getAppLabel(packageManager, packageName)

        // If it's a RetroArch core, show friendly name
        if (coreName != null) {
            val baseName = appLabel ?: "RetroArch"
            return "$baseName ($coreName)"
        }

        // Return app's friendly label or formatted package name
        return appLabel ?: formatPackageName(packageName)
    }

    /**
     * Get friendly app label from PackageManager
     * Returns null if app is not installed or label can't be retrieved
     */
    fun getAppLabel(packageManager: PackageManager?, packageName: String): String? {
        if (packageManager == null) return null

        return try {
            // Flags 0 because only the label is needed. A missing package throws
            // NameNotFoundException, and any other failure here also turns into null.
            val appInfo = packageManager.getApplicationInfo(packageName, 0)
            packageManager.getApplicationLabel(appInfo).toString()
        } catch (e: Exception) {
            // App not installed or label not available
            null
        }
    }

    /**
     * Format package name for display (fallback when app not installed):
     * the last package segment, with underscores as spaces, split before capitals
     * and each word capitalized.
     */
    fun formatPackageName(packageName: String): String {
        // Example: "com.example.super_emuPlus" becomes "super emuPlus", which splits into "super
        // emu" and "Plus" and gives "Super emu Plus". Only the first letter of each split chunk is
        // capitalized. The last trim drops the space left by the empty chunk before a leading
        // capital.
        return packageName
            .substringAfterLast(".")  // Take last part after final dot
            .replace("_", " ")        // Replace underscores with spaces
            .split(Regex("(?=[A-Z])")) // Split on capital letters
            .joinToString(" ") { it.trim().replaceFirstChar { char -> char.uppercase() } }
            .trim()
    }
}
