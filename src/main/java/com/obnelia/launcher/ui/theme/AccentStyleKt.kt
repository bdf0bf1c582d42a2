/*
 * Exposes the current accent style to composables, falling back to Classic when nothing provides
 * one.
 */
@file:JvmName("AccentStyleKt")

package com.obnelia.launcher.ui.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val LocalAccentStyle: ProvidableCompositionLocal<AccentStyle> = staticCompositionLocalOf { AccentStyle.Classic }
