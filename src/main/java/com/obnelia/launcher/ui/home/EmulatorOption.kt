package com.obnelia.launcher.ui.home

/**
 * Emulator option combining both default emulators and custom players.
 *
 * Used for displaying the list of available emulators for a platform.
 *
 * @param playerUniqueId PlayerUniqueId for custom players, null for defaults
 * @param packageName Package name of the emulator app
 * @param displayName Display name (custom player name or default emulator name)
 * @param coreName Core name for custom players, null for defaults
 * @param isDefault True if this is the default emulator for the platform
 * @param isCustomPlayer True if this is a custom player, false if default emulator
 */
data class EmulatorOption(
    val playerUniqueId: String?,  // null for default emulators
    val packageName: String,
    val displayName: String,
    val coreName: String? = null,
    val isDefault: Boolean = false,
    val isCustomPlayer: Boolean = false
)
