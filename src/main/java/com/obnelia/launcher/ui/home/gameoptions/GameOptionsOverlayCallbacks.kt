/*
 * Lambdas for reporting overlay focus, dropdown, confirmation and fullscreen viewer visibility,
 * requesting confirmations, and opening an image fullscreen with its external-delete flag.
 */
package com.obnelia.launcher.ui.home.gameoptions

interface GameOptionsOverlayCallbacks {
    val onOverlayFocusChanged: (Boolean) -> Unit
    val onRequestConfirmation: (GameOptionsConfirmationRequest) -> Unit
    val onDropdownVisibilityChanged: (Boolean) -> Unit
    val onConfirmationVisibilityChanged: (Boolean) -> Unit
    val onFullscreenViewerVisibilityChanged: (Boolean) -> Unit
    val onShowFullscreenImage: (imageUri: String, canDeleteExternalMedia: Boolean) -> Unit
}
