/*
 * Fixes the upper limit on floating cover sources at ten.
 */
package com.obnelia.launcher.ui.home.background

internal const val MAX_FLOATING_COVER_SOURCES = 10
