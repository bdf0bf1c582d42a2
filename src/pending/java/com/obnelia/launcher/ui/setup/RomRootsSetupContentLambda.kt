/*
 * Wraps RomRootsSetupContent in a composable lambda that the host window calls with its own
 * dismiss action, which becomes onDismiss.
 */
package com.obnelia.launcher.ui.setup

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester

import com.obnelia.launcher.ui.home.settings.RomRootItem

/**
 * The folder list, loading flag and callbacks are captured when the lambda is built, so changes to
 * them need a new lambda.
 */
@Suppress("FunctionName")
fun RomRootsSetupContentLambda(
    romRoots: List<RomRootItem>,
    isLoading: Boolean,
    onAddFolder: () -> Unit,
    onRemoveFolder: (RomRootItem) -> Unit,
    onConfirm: () -> Unit,
    onBack: (() -> Unit)?,
    canSkip: Boolean,
    addFolderFocusRequester: FocusRequester,
): @Composable (requestDismiss: () -> Unit) -> Unit = { requestDismiss ->
    RomRootsSetupContent(
        romRoots = romRoots,
        isLoading = isLoading,
        onAddFolder = onAddFolder,
        onRemoveFolder = onRemoveFolder,
        onConfirm = onConfirm,
        // Only whether a back action exists is passed on
        onBack != null,
        canSkip = canSkip,
        onDismiss = requestDismiss,
        addFolderFocusRequester = addFolderFocusRequester,
    )
}
