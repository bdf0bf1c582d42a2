/*
 * Records the focused card's grid key in shared state and clears it when that card loses focus.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableState

private class CardFocusChangeHandler(
    private val item: OverlayPickerGridItem,
    private val gridKeyState: MutableState<String?>,
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        if (focused) {
            gridKeyState.value = item.gridKey
        } else if (gridKeyState.value == item.gridKey) {
            gridKeyState.value = null
        }
    }
}
