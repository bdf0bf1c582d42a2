/*
 * Lists the platforms a shortcut may target: it drops system collections and sorts the rest by
 * display name, ignoring case.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.entities.Platform

import java.util.Locale

object ShortcutPlatformTargets {
    fun selectablePlatforms(platforms: List<Platform>): List<Platform> =
        platforms
            .filterNot { SystemCollections.isSystemCollection(it.id) }
            .sortedBy { it.displayName.lowercase(Locale.ROOT) }
}
