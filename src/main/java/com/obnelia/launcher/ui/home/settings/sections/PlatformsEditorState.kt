package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.home.EmulatorApp
import com.obnelia.launcher.ui.home.settings.CollectionEditorTab
import com.obnelia.launcher.ui.home.settings.PlatformEditorTab

/**
 * All editor-related state for the platforms settings section.
 */
data class PlatformsEditorState(
    val installedEmulators: List<EmulatorApp>,
    val platformJsonRepository: PlatformJsonRepository?,
    val existingPlatformInternalNames: Set<String>,
    val editingPlatform: PlatformWithDetails?,
    val editingCollection: UserCollection?,
    val isCreatingCollection: Boolean,
    val collectionEditorTab: CollectionEditorTab,
    val platformEditorTab: PlatformEditorTab,
    val assetsBasePath: String?,
    val settingsTabNavigationButtons: SettingsTabNavigationButtons,
    val customPlatformAmStartArguments: String?,
)
