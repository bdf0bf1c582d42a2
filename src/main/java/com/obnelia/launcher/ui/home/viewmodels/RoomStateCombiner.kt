/*
 * Builds a RoomState snapshot from four database lists. Installed themes pass through unchanged.
 * Component selections become a map from type to theme id. Platform overrides become display rows
 * sorted by type name, then platform name. Entries whose component type componentTypeOrNull
 * rejects are dropped from both. The untyped invoke casts its five arguments and delegates, and
 * the continuation is never used.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.ThemeComponentSelection
import com.obnelia.launcher.data.entities.ThemePlatformOverride
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel.Companion.componentTypeOrNull
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel.OverrideRow
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel.RoomState
import kotlin.coroutines.Continuation

/**
 * Merge the four DB roster flows into a single [RoomState] snapshot
 * consumed by [UiStateCollector].
 */
internal class RoomStateCombiner : Function5<Any?, Any?, Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?, p5: Any?): Any? {
        return invoke(p1 as List<InstalledTheme>, p2 as List<ThemeComponentSelection>, p3 as List<ThemePlatformOverride>, p4 as List<Platform>, p5 as Continuation<RoomState>)
    }

    fun invoke(installed: List<InstalledTheme>, selections: List<ThemeComponentSelection>, overrides: List<ThemePlatformOverride>, platforms: List<Platform>, continuation: Continuation<RoomState>): Any? {
        // Maps platform ids to display names; an override whose platform is absent shows its raw
        // platform id instead.
        val nameById = platforms.associate { it.id to it.displayName }
        // If two selections share a component type, toMap keeps the one that comes later in the
        // list.
        return RoomState(
            installed = installed,
            selections = selections.mapNotNull { sel -> componentTypeOrNull(sel.componentType)?.let { it to sel.themeId } }.toMap(),
            overrides = overrides
                .mapNotNull { ov -> componentTypeOrNull(ov.componentType)?.let { OverrideRow(ov.platformId, nameById[ov.platformId] ?: ov.platformId, it) } }
                .sortedWith(compareBy({ it.type.name }, { it.platformName })),
        )
    }
}
