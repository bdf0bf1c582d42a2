package com.obnelia.launcher.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.obnelia.launcher.utils.getFloatCompat

/**
 * Compose helper that resolves a float dimension resource via [getFloatCompat].
 */
@Composable
fun floatResource(id: Int): Float = LocalContext.current.resources.getFloatCompat(id)
