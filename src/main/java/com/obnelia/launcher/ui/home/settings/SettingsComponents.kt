package com.obnelia.launcher.ui.home.settings

import android.content.res.Configuration

/**
 * True when the logical width is below 800 dp.
 */
fun Configuration.isCompactSettingsNav(): Boolean = screenWidthDp < 800

/** True when logical height exceeds width. */
fun Configuration.isStrictPortrait(): Boolean = screenHeightDp > screenWidthDp
