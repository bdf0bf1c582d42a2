/*
 * Flow collector that mirrors each emitted boolean onto the window's FLAG_NOT_FOCUSABLE, adding it
 * on true and clearing it on false.
 */
package com.obnelia.launcher

import android.view.WindowManager
import kotlinx.coroutines.flow.FlowCollector

private class NotFocusableCollector(
    private val activity: SecondaryDisplayActivity,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        } else {
            // False restores focusability that an earlier true removed.
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }
}
