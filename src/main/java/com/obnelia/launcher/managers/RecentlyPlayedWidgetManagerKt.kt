@file:JvmName("RecentlyPlayedWidgetManagerKt")

package com.obnelia.launcher.managers

import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.events.GameUpdateType

/**
 * Limit passed to each tile query, so one load asks for at most five games.
 */
internal const val RECENTLY_PLAYED_WIDGET_LIMIT = 5

/**
 * Whether the event can change the order, membership or artwork of the recently played widget.
 */
fun dataEventTouchesRecentlyPlayed(event: DataEvent): Boolean = when (event) {
    is DataEvent.GameUpdated -> event.updateType == GameUpdateType.LAST_LAUNCHED ||
        event.updateType == GameUpdateType.HIDDEN ||
        event.updateType == GameUpdateType.COVER_ART_CHANGED ||
        event.updateType == GameUpdateType.OVERLAY_CHANGED
    is DataEvent.PlatformGamesUpdated -> true
    else -> false
}
