/*
 * Declares the callbacks for the platform list and for managing each platform: selection and
 * navigation, view mode, preloading, options, reordering, editing, deletion and ROM folder
 * changes. Every member is abstract, so an implementer must supply all of them.
 */
package com.obnelia.launcher.ui.home.actions

import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.data.models.PlatformUpdateOptions
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.managers.PlatformNavigation
import com.obnelia.launcher.ui.home.GameViewMode
import com.obnelia.launcher.ui.home.PlatformScreen

interface PlatformActions {
    fun onPlatformClick(platform: PlatformWithDetails)
    fun onPlatformNavigation(navigation: PlatformNavigation)
    fun onChangePlatformScreen(screen: PlatformScreen)
    fun onRefreshPlatform(platform: PlatformWithDetails)
    fun onPlatformChanged(platformId: String)
    fun onExitToPlatforms()
    fun setCurrentGameViewMode(mode: GameViewMode)
    fun setNavigablePlatforms(platforms: List<PlatformWithDetails>)
    fun onPreloadPlatformForBrowser(platformId: String?, immediate: Boolean)
    fun onOpenPlatformOptions(platform: PlatformWithDetails)
    fun onDismissPlatformOptions()
    fun onAddPlatform()
    /**
     * Receives the complete ordered list of platform ids rather than a single move.
     */
    fun onReorderPlatforms(orderedIds: List<String>)
    /**
     * Takes every editable field in one call; the URIs and the player id may be null, while the
     * names, emulator package, core and aspect ratio are always required.
     */
    fun onUpdatePlatform(
        platformWithDetails: PlatformWithDetails,
        displayName: String,
        emulatorPackage: String,
        coreName: String,
        playerUniqueId: String?,
        aspectRatio: Float,
        backgroundUri: String?,
        logoUri: String?,
        iconUri: String?,
        backgroundMusicUri: String?,
        includeSubfolders: Boolean,
        displayPreference: String,
        updateOptions: PlatformUpdateOptions,
    )

    fun onDeletePlatform(platform: PlatformWithDetails)
    fun onAddFolder(platform: PlatformWithDetails)
    fun onRemoveFolder(platform: PlatformWithDetails, folder: RomFolder)
    fun onTriggerPlatformWizard()
}
