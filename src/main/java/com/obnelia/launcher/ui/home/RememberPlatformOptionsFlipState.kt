@file:JvmName("PlatformOptionsFlipStateKt")

package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Remember [PlatformOptionsFlipState] across recompositions. */
@Composable
fun rememberPlatformOptionsFlipState(): PlatformOptionsFlipState = remember { PlatformOptionsFlipState() }
