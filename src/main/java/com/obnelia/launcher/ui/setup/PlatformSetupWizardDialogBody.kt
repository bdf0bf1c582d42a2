/*
 * Builds the dialog body lambda that shows the platform wizard content filling the dialog, passing
 * the wizard settings straight through.
 */
package com.obnelia.launcher.ui.setup

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.obnelia.launcher.utils.PlatformDetector

fun PlatformSetupWizardDialogBody(
    detectedPlatforms: List<PlatformDetector.DetectedPlatform>,
    onConfirm: (List<PlatformDetector.DetectedPlatform>) -> Unit,
    onBack: (() -> Unit)?,
    canSkip: Boolean,
    isLibraryScaffold: Boolean,
    firstItemFocusRequester: FocusRequester,
    libraryScaffoldDestinationPath: String,
): @Composable (requestDismiss: () -> Unit) -> Unit {
    // A dismiss action is passed only when skipping is allowed or a back action exists, and null
    // otherwise; the negation of canSkip is passed as well.
    return { requestDismiss ->
        PlatformSetupWizardContent(
            detectedPlatforms,
            onConfirm,
            if (canSkip || onBack != null) requestDismiss else null,
            isLibraryScaffold,
            libraryScaffoldDestinationPath,
            !canSkip,
            Modifier.fillMaxSize(),
            firstItemFocusRequester,
        )
    }
}
