/*
 * Holds an immutable snapshot of the home screen: game tiles with platform loading status, plus
 * the app drawer's visibility, categorized app and shortcut lists, and section expansion flags.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.models.LauncherShortcutItem

/**
 * Only title, subtitle and games are required; other fields default to empty or idle, with the
 * drawer hidden, shortcut host permission assumed granted and all five drawer sections expanded.
 */
data class HomeUiState(
    val title: String,
    val subtitle: String,
    val games: List<GameTile>,
    val currentPlatformId: String? = null,
    val isPlatformLoading: Boolean = false,
    val totalGameCount: Int = 0,
    val showAppDrawer: Boolean = false,
    val isAppLaunching: Boolean = false,
    val pinnedApps: List<InstalledApp> = emptyList(),
    val pinnedShortcutApps: List<LauncherShortcutItem> = emptyList(),
    val installedApps: List<InstalledApp> = emptyList(),
    val emulatorApps: List<InstalledApp> = emptyList(),
    val gameApps: List<InstalledApp> = emptyList(),
    val shortcutApps: List<LauncherShortcutItem> = emptyList(),
    val otherApps: List<InstalledApp> = emptyList(),
    val hasShortcutHostPermission: Boolean = true,
    val appDrawerPinnedSectionExpanded: Boolean = true,
    val appDrawerEmulatorsSectionExpanded: Boolean = true,
    val appDrawerGamesSectionExpanded: Boolean = true,
    val appDrawerShortcutsSectionExpanded: Boolean = true,
    val appDrawerAllAppsSectionExpanded: Boolean = true
)
