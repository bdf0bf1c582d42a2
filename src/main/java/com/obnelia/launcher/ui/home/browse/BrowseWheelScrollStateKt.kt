@file:JvmName("BrowseWheelScrollStateKt")

package com.obnelia.launcher.ui.home.browse

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** One [BrowseWheelScrollState] per composition. */
@Composable
fun rememberBrowseWheelScrollState(initialIndex: Int): BrowseWheelScrollState =
    remember { BrowseWheelScrollState(initialIndex) }
