package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable

/**
 * Composable lambda used by [HomeScreen] that emits nothing and yields `null`.
 */
private object HomeScreenLambda3 {
    /**
     * Declared Nothing?, so null is the only result this can produce.
     */
    @Composable
    operator fun invoke(): Nothing? = null
}
