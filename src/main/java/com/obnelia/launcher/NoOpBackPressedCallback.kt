/*
 * Back callback, enabled at creation, that consumes back presses without acting.
 */
package com.obnelia.launcher

import androidx.activity.OnBackPressedCallback

class NoOpBackPressedCallback : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() = Unit
}
