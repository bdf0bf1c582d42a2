/*
 * Names each kind of folder-pick request as a sealed data-class variant; every variant carries an
 * optional starting Uri, and two also carry the frontend or detected platform the chosen folder
 * applies to.
 */
package com.obnelia.launcher.managers

import android.net.Uri
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.utils.PlatformDetector

sealed class FolderPickerRequest {
    /**
     * Null means no starting location is suggested.
     */
    abstract val suggestedUri: Uri?

    data class SetupRomRoot(override val suggestedUri: Uri?) : FolderPickerRequest()
    data class SetupExternalRoot(
        val frontendId: ExternalFrontendId,
        override val suggestedUri: Uri?,
    ) : FolderPickerRequest()
    data class RomFolder(override val suggestedUri: Uri?) : FolderPickerRequest()
    data class PlatformFolder(
        val platform: PlatformDetector.DetectedPlatform,
        override val suggestedUri: Uri?,
    ) : FolderPickerRequest()
    data class AssetsFolder(override val suggestedUri: Uri?) : FolderPickerRequest()
    data class LibraryScaffoldParent(override val suggestedUri: Uri?) : FolderPickerRequest()
}
