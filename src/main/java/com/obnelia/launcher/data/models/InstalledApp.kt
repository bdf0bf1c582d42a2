/*
 * One installed app; icon and launch intent may be null, isGame defaults false.
 */
package com.obnelia.launcher.data.models

import android.content.Intent
import android.graphics.Bitmap

data class InstalledApp(
	val packageName: String,
	val appName: String,
	val icon: Bitmap?,
	val launchIntent: Intent?,
	val isGame: Boolean = false
)
