/*
 * Holds one app-picker row: a package, its label and an optional icon.
 */
package com.obnelia.launcher.ui.home

import android.graphics.Bitmap

data class AppPickerEntry(
    val packageName: String,
    val appName: String,
    val icon: Bitmap?,
)
