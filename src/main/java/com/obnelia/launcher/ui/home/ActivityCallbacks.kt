/*
 * Declares the operations that home-screen UI can ask of its hosting activity: launching games and
 * the second screen, managing external widget slots, opening folder, file and media pickers,
 * handling URI permissions, and app-level actions such as uninstalling or restarting. Only
 * signatures live here, so every behavior comes from the implementing activity.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri
import androidx.compose.ui.geometry.Rect
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType
import com.obnelia.launcher.ui.secondary.widgets.BoardWidgetType
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId

/**
 * Callbacks into the hosting activity.
 */
interface ActivityCallbacks {
    fun launchSecondScreen()
    fun assignBoardWidget(slotId: ExternalWidgetSlotId, widgetType: BoardWidgetType)
    fun pickExternalWidget(slotId: ExternalWidgetSlotId)
    fun reconfigureExternalWidget(slotId: ExternalWidgetSlotId)
    fun clearExternalWidget(slotId: ExternalWidgetSlotId)
    fun getDisplayId(): Int?
    fun launchGame(gameTile: GameTile?)
    /** Execute launch for a resolved emulator */
    fun executeLaunch(gameTile: GameTile, displayId: Int)
    fun resolveBeforeLaunch(gameTile: GameTile, bounds: Rect?)
    /**
     * The default for isLongDuration has to be declared here, because Kotlin forbids overrides
     * from redeclaring default values; callers that omit it pass false.
     */
    fun showToast(message: String, isLongDuration: Boolean = false)
    fun launchFolderPicker(platformId: String)
    fun launchRomRootFolderPicker()
    fun launchPlatformOverrideFolderPicker(platformId: String)
    fun launchRomFolderRegrantPicker(folderPath: String)
    fun launchBackupFilePicker()
    fun takePersistableUriPermission(uri: Uri)
    fun canAccessFolder(folderUri: Uri): Boolean
    fun launchAssetsFolderPicker()
    fun launchMediaPicker(mediaType: MediaPickerType)
    fun launchExternalRootFolderPicker(frontendId: ExternalFrontendId, initialUri: Uri?)
    fun openSystemSettings()
    fun uninstallApp(app: InstalledApp)
    fun restartApp()
}
