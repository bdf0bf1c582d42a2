/*
 * Converts a move between two game indices into a platform navigation direction and reports each
 * move through a callback on the home screen state. gameNavigationDirection infers the direction
 * from the strategy's browse step profile, but passes an explicit direction through unchanged on
 * grids. BindGameWallNavigation reassigns screenState.onGameNavigation after every composition, so
 * the callback always uses the current games, strategy and handlers.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import com.obnelia.launcher.managers.GameNavigation
import com.obnelia.launcher.managers.PlatformNavigationDirection
import com.obnelia.launcher.ui.home.browse.BrowseStepAxis
import com.obnelia.launcher.ui.home.browse.BrowseStepDirection
import com.obnelia.launcher.ui.home.browse.BrowseStepProfile
import com.obnelia.launcher.ui.home.strategies.GameViewStrategy

internal fun gameNavigationDirection(
    from: Int,
    to: Int,
    profile: BrowseStepProfile,
    requested: BrowseStepDirection? = null,
): PlatformNavigationDirection {
    // Negative indices or a move to the same index give None, which the callback reports as a null
    // navigation.
    if (from < 0 || to < 0 || from == to) return PlatformNavigationDirection.None
    if (profile.axis == BrowseStepAxis.Grid && requested != null) return when (requested) {
        BrowseStepDirection.Left -> PlatformNavigationDirection.Left
        BrowseStepDirection.Right -> PlatformNavigationDirection.Right
        BrowseStepDirection.Up -> PlatformNavigationDirection.Up
        BrowseStepDirection.Down -> PlatformNavigationDirection.Down
    }
    val stride = profile.stride.coerceAtLeast(1)
    // Stride is clamped to 1 so the division cannot hit zero; with stride 4, moving from 3 to 4
    // crosses rows (3/4 is 0, 4/4 is 1), so it counts as vertical and gives Down.
    val vertical = profile.axis == BrowseStepAxis.Vertical ||
        (profile.axis == BrowseStepAxis.Grid && from / stride != to / stride)
    // Reversal only flips horizontal moves: going from 5 to 2 on a reversed horizontal strip gives
    // Right.
    val forward = (to > from) != (profile.axis == BrowseStepAxis.Horizontal && profile.reversed)
    return if (vertical) {
        if (forward) PlatformNavigationDirection.Down else PlatformNavigationDirection.Up
    } else {
        if (forward) PlatformNavigationDirection.Right else PlatformNavigationDirection.Left
    }
}

@Composable
internal fun BindGameWallNavigation(
    screenState: HomeScreenState,
    games: List<GameTile>,
    strategy: GameViewStrategy,
    onNavigation: (GameNavigation?) -> Unit,
    heldDirection: () -> BrowseStepDirection?,
) {
    SideEffect {
        // The held direction is used only while touch does not own scrolling; an out-of-range
        // index or a None direction sends null.
        screenState.onGameNavigation = { from, to, requestedDirection ->
            val platformDirection = gameNavigationDirection(
                from,
                to,
                strategy.browseStepProfile(),
                requestedDirection ?: heldDirection().takeIf { !screenState.touchOwnsScroll },
            )
            onNavigation(
                games.getOrNull(from)?.let { leaving ->
                    games.getOrNull(to)?.let { entering ->
                        if (platformDirection == PlatformNavigationDirection.None) null
                        else GameNavigation(leaving.id, entering.id, platformDirection)
                    }
                },
            )
        }
    }
}
