/*
 * Keeps one shared composable lambda that draws GameMediaScrapeEmpty filling the available space.
 * Every read of lambda1 gets that same instance.
 */
package com.obnelia.launcher.ui.home.gameoptions.mediascrape

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object ComposableSingletons {    object GameMediaScrapePickerKt {        internal val lambda1: @Composable () -> Unit = {
            GameMediaScrapeEmpty(Modifier.fillMaxSize())
        }
    }
}
