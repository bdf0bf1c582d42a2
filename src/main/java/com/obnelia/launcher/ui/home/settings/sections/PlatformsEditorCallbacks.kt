/*
 * Declares the callbacks the platform editor host must supply. PlatformsEditorContent forwards
 * most of them to the screens unchanged and wraps the rest to add the edited platform or its id.
 * Nullable members are optional features: a null value is passed on as null, and a missing
 * user-player callback turns off the whole group. The suspend members must be called from a
 * coroutine.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.net.Uri
import com.obnelia.launcher.audio.BackgroundAudioSaveResult
import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.PlatformUpdateOptions
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.settings.CollectionEditorTab
import com.obnelia.launcher.ui.home.settings.PlatformEditorTab
import com.obnelia.launcher.utils.RomFolderDetector

interface PlatformsEditorCallbacks {
    /**
     * Passed directly to AddPlatformScreen, so the order of these seven parameters must match what
     * that screen's save call supplies.
     */
    val onSavePlatform: (String, String, String, String, String, List<RomFolderDetector.RomFolderInfo>, Float) -> Unit
    val onSaveCustomPlatform: ((String, String, String, String, String, List<RomFolderDetector.RomFolderInfo>, Float) -> Unit)?
    val onCancelAdd: () -> Unit
    /** Met à jour, pour l'id de plateforme donné, les extensions, les extensions
     *  exclues et les arguments ; null si indisponible. */
    val onUpdateCustomFields: ((String, String, String, String) -> Unit)?
    val onDeletePlatform: (PlatformWithDetails) -> Unit
    /**
     * The first argument is the edited platform, added by the edit flow's wrapper. The remaining
     * twelve follow EditPlatformScreen's onSave order.
     */
    val onUpdatePlatform: (PlatformWithDetails, String, String, String?, String?, Float, String?, String?, String?, String?, Boolean, String?, PlatformUpdateOptions) -> Unit
    val onAddFolder: suspend (RomFolder) -> Unit
    /**
     * Takes the platform as well as the folder. The edit flow binds the platform, unlike
     * onAddFolder, which receives only the folder.
     */
    val onRemoveFolder: suspend (PlatformWithDetails, RomFolder) -> Unit
    val onAndroidAppsChanged: (String) -> Unit
    val onImportBackgroundMusic: suspend (Uri) -> BackgroundAudioSaveResult
    val onPlatformEditorTabChanged: (PlatformEditorTab) -> Unit
    val onCollectionEditorTabChanged: (CollectionEditorTab) -> Unit
    val onOpenCollectionCreator: () -> Unit
    val onOpenCollectionEditor: (UserCollection) -> Unit
    val onCancelCollectionEdit: () -> Unit
    /** Joueur custom utilisateur via AM Start. Callbacks null : onglet masqué. */
    val onAddUserPlayer: ((String, String, String, String, () -> Unit) -> Unit)?
    val onUpdateUserPlayer: ((String, String, String, String, String, () -> Unit) -> Unit)?
    val onDeleteUserPlayer: ((String, String, () -> Unit) -> Unit)?
}
