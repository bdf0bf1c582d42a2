/*
 * Shortcut entry; pinKey is rebuilt on each read, e.g. package p, id s gives "shortcut:p:s".
 */
package com.obnelia.launcher.data.models

import android.graphics.Bitmap

data class LauncherShortcutItem(
	val packageName: String,
	val shortcutId: String,
	val label: String,
	val icon: Bitmap?
) {
	val pinKey: String
		get() = AppDrawerPinKey.shortcut(packageName, shortcutId)
}
