/*
 * Holds a stored composable that draws PlatformMediaPickerEmpty sized to fill all available space.
 */
package com.obnelia.launcher.ui.home.platformoptions

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal val `lambda-1`: @Composable () -> Unit = @Composable {
    PlatformMediaPickerEmpty(Modifier.fillMaxSize())
}
