package com.obnelia.launcher

import android.net.Uri

/** Called when the user selects the platform folder in the setup wizard. */
internal suspend fun MainActivity.onWizardFolderPicked(uri: Uri) {
    // Forwards the picked URI unchanged; handling belongs to the setup coordinator.
    setupCoordinator.onPlatformFolderSelected(uri)
}
