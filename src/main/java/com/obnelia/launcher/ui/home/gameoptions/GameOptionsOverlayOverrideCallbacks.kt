/*
 * Two lambdas for opening and dismissing a picker.
 */
package com.obnelia.launcher.ui.home.gameoptions

interface GameOptionsOverlayOverrideCallbacks {
    val onOpenPicker: () -> Unit
    val onDismissPicker: () -> Unit
}
