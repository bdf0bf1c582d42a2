package com.obnelia.launcher.ui.home

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Hosts that let settings content hand a dialog request to the settings screen, which draws the
 * dialog above every other settings layer. Null when no host is provided: the content then shows
 * the dialog itself.
 */
val LocalOverlayConfigHost = staticCompositionLocalOf<((OverlayConfigRequest) -> Unit)?> { null }

internal val LocalConfirmationDialogHost = staticCompositionLocalOf<((ConfirmationDialogRequest) -> Unit)?> { null }

val LocalAndroidAppSelectionHost = staticCompositionLocalOf<((AndroidAppSelectionRequest) -> Unit)?> { null }
