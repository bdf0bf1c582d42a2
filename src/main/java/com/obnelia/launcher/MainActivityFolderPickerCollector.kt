/*
 * Routes each folder-picker request collected from a flow to the activity's matching picker
 * launcher, passing the request's suggested starting URI. SetupExternalRoot also records its
 * frontend id on the activity before launching, just as launchExternalRootFolderPicker does in the
 * callbacks. The other request types carry no extra state.
 */
package com.obnelia.launcher

import kotlinx.coroutines.flow.FlowCollector

internal class MainActivityFolderPickerCollector(
    private val activity: MainActivity,
) : FlowCollector<com.obnelia.launcher.managers.FolderPickerRequest> {
    override suspend fun emit(request: com.obnelia.launcher.managers.FolderPickerRequest) {
        when (request) {
            is com.obnelia.launcher.managers.FolderPickerRequest.RomFolder ->
                activity.romsFolderPickerLauncher.launch(request.suggestedUri)
            is com.obnelia.launcher.managers.FolderPickerRequest.AssetsFolder ->
                activity.assetsWizardLauncher.launch(request.suggestedUri)
            is com.obnelia.launcher.managers.FolderPickerRequest.PlatformFolder ->
                activity.wizardFolderPickerLauncher.launch(request.suggestedUri)
            is com.obnelia.launcher.managers.FolderPickerRequest.SetupRomRoot ->
                activity.setupRomRootPickerLauncher.launch(request.suggestedUri)
            is com.obnelia.launcher.managers.FolderPickerRequest.LibraryScaffoldParent ->
                activity.libraryScaffoldParentPickerLauncher.launch(request.suggestedUri)
            is com.obnelia.launcher.managers.FolderPickerRequest.SetupExternalRoot -> {
                // This must be set before the launch so the frontend id is already stored when the
                // picked folder arrives.
                activity.pendingExternalRootFrontendId = request.frontendId
                activity.externalRootFolderPickerLauncher.launch(request.suggestedUri)
            }
        }
    }
}
