/*
 * Zero-argument callback that hands its stored grid item to the shared activation handler.
 */
package com.obnelia.launcher.ui.home

private class CardActivation7(
    private val onCardActivate: (OverlayPickerGridItem) -> Unit,
    private val item: OverlayPickerGridItem,
) : () -> Unit {
    override fun invoke() {
        onCardActivate(item)
    }
}
