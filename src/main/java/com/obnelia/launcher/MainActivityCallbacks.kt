/*
 * Implements ActivityCallbacks by forwarding each call to MainActivity. Game launches run as
 * coroutines in the activity's lifecycleScope, so they are cancelled when the activity is
 * destroyed. Picker requests that need context (a platform id, frontend id or media type) first
 * store it in a pending field on the activity and only then start the launcher, so that value is
 * already set when the selection comes back. Widget slot changes go through the settings view
 * model.
 */
package com.obnelia.launcher

import android.net.Uri
import android.provider.DocumentsContract
import android.widget.Toast
import androidx.compose.ui.geometry.Rect
import androidx.lifecycle.lifecycleScope
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.ui.home.ActivityCallbacks
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType
import com.obnelia.launcher.ui.secondary.widgets.BoardWidgetType
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId
import com.obnelia.launcher.ui.secondary.widgets.WidgetBoardSlotAssignment
import kotlinx.coroutines.launch

class MainActivityCallbacks internal constructor(
    private val activity: MainActivity,
) : ActivityCallbacks {
    /**
     * A null tile, or one missing romUri or platformId, is ignored. Otherwise the tile goes
     * through resolveBeforeLaunch with no bounds.
     */
    override fun launchGame(gameTile: GameTile?) {
        if (gameTile != null && gameTile.romUri != null && gameTile.platformId != null) {
            resolveBeforeLaunch(gameTile, null)
        }
    }

    /**
     * The romUri and platformId check is repeated because this method can be called directly. The
     * resolve step runs in a coroutine, so this returns at once.
     */
    override fun resolveBeforeLaunch(gameTile: GameTile, bounds: Rect?) {
        if (gameTile.romUri != null && gameTile.platformId != null) {
            activity.lifecycleScope.launch {
                resolveBeforeLaunchImpl(activity, gameTile, bounds)
            }
        }
    }

    /**
     * Passes this callbacks object along so the launch code can reach these callbacks.
     */
    override fun executeLaunch(gameTile: GameTile, displayId: Int) {
        if (gameTile.romUri != null && gameTile.platformId != null) {
            activity.lifecycleScope.launch {
                executeLaunchImpl(activity, gameTile, displayId, this@MainActivityCallbacks)
            }
        }
    }

    override fun showToast(message: String, isLong: Boolean) {
        Toast.makeText(activity, message, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    override fun launchFolderPicker(platformId: String) {
        // Set before the picker opens because the picker launch itself carries no platform id.
        activity.pendingFolderPlatformId = platformId
        activity.folderPickerLauncher.launch(null)
    }

    override fun launchAssetsFolderPicker() {
        activity.assetsFolderPickerLauncher.launch(null)
    }

    override fun launchRomRootFolderPicker() {
        activity.romRootFolderPickerLauncher.launch(null)
    }

    override fun launchRomFolderRegrantPicker(folderPath: String) {
        // Suggest the previously granted tree as the picker's starting location, if it parses.
        val suggestedTree = runCatching {
            val packed = Uri.parse(folderPath)
            DocumentsContract.buildDocumentUriUsingTree(packed, DocumentsContract.getTreeDocumentId(packed))
        }.getOrNull()
        activity.romFolderRegrantPickerLauncher.launch(suggestedTree)
    }

    override fun launchBackupFilePicker() {
        activity.backupFilePickerLauncher.launch(arrayOf("*/*"))
    }

    override fun launchPlatformOverrideFolderPicker(platformId: String) {
        activity.pendingOverridePlatformId = platformId
        activity.platformOverrideFolderPickerLauncher.launch(null)
    }

    override fun launchExternalRootFolderPicker(
        frontendId: ExternalFrontendId,
        initialUri: Uri?,
    ) {
        activity.pendingExternalRootFrontendId = frontendId
        activity.externalRootFolderPickerLauncher.launch(initialUri)
    }

    override fun launchMediaPicker(mediaType: MediaPickerType) {
        activity.pendingMediaType = mediaType
        val mimeType = if (mediaType == MediaPickerType.VIDEO) "video/*" else "image/*"
        activity.mediaPickerLauncher.launch(mimeType)
    }

    override fun launchSecondScreen() {
        activity.dualScreenManager.setDualScreenEnabled(true)
    }

    override fun openSystemSettings() {
        activity.openSystemSettings()
    }

    override fun restartApp() {
        activity.restartManager.restart(activity)
    }

    override fun uninstallApp(app: InstalledApp) {
        activity.uninstallApp(app)
    }

    /**
     * Null while the activity has no display.
     */
    override fun getDisplayId(): Int? = activity.display?.displayId

    override fun canAccessFolder(folderUri: Uri): Boolean = activity.canAccessFolder(folderUri)

    override fun takePersistableUriPermission(uri: Uri) {
        activity.takePersistablePermission(uri)
    }

    override fun pickExternalWidget(slotId: ExternalWidgetSlotId) {
        activity.externalWidgetPickerLauncher.pick(slotId)
    }

    override fun assignBoardWidget(slotId: ExternalWidgetSlotId, widgetType: BoardWidgetType) {
        // Release any underlying external AppWidget binding before swapping to a board widget.
        val existing = activity.settingsViewModel.externalWidgetBoardConfig.value.bindingFor(slotId)
        // The old AppWidget id is deleted before the slot is reassigned, so it is not left
        // allocated. With no existing binding, only the slot update happens.
        if (existing != null) {
            activity.externalAppWidgetHostManager.deleteAppWidgetId(existing.appWidgetId)
        }
        activity.settingsViewModel.updateExternalWidgetSlot(
            slotId,
            WidgetBoardSlotAssignment.BoardWidget(widgetType),
        )
    }

    override fun clearExternalWidget(slotId: ExternalWidgetSlotId) {
        activity.externalWidgetPickerLauncher.clear(slotId)
    }

    override fun reconfigureExternalWidget(slotId: ExternalWidgetSlotId) {
        activity.externalWidgetPickerLauncher.reconfigure(slotId)
    }
}
