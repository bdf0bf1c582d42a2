package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable

/**
 * Composable lambda used by [HomeScreen] that emits nothing and yields `null`.
 */
private object HomeScreenLambda2 {
    /**
     * The Nothing? return type means null is the only value returned.
     */
    @Composable
    operator fun invoke(): Nothing? = null
}
