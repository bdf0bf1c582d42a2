/*
 * Turns a D-pad direction into the next index under a step profile, clamped to the list so a step
 * at either end stays put. Vertical and horizontal axes keep the index for cross-axis directions,
 * which isCrossAxis reports; grids move by stride vertically and by one item sideways.
 */
package com.obnelia.launcher.ui.home.browse

internal object BrowseStepPolicy {

    fun step(
        currentIndex: Int,
        direction: BrowseStepDirection,
        profile: BrowseStepProfile,
        gamesSize: Int,
    ): Int {
        // An empty list yields 0 for any input.
        if (gamesSize <= 0) return 0
        val lastIndex = gamesSize - 1
        // An out-of-range start is clamped first: index 9 in a 5-entry list steps from 4.
        val current = currentIndex.coerceIn(0, lastIndex)
        return when (profile.axis) {
            BrowseStepAxis.Vertical -> when (direction) {
                BrowseStepDirection.Up -> (current - 1).coerceAtLeast(0)
                BrowseStepDirection.Down -> (current + 1).coerceAtMost(lastIndex)
                BrowseStepDirection.Left, BrowseStepDirection.Right -> current
            }

            BrowseStepAxis.Horizontal -> when (direction) {
                BrowseStepDirection.Up, BrowseStepDirection.Down -> current
                BrowseStepDirection.Left, BrowseStepDirection.Right -> {
                    // A reversed profile flips the sign, so Right moves to current minus 1.
                    val delta = browseHorizontalIndexDelta(direction, profile.reversed) ?: 0
                    (current + delta).coerceIn(0, lastIndex)
                }
            }

            BrowseStepAxis.Grid -> when (direction) {
                BrowseStepDirection.Up -> {
                    // A stride below 1 counts as 1; with stride 4, Up from index 2 targets -2 and
                    // lands on 0.
                    val target = current - profile.stride.coerceAtLeast(1)
                    if (target >= 0) target else 0
                }

                BrowseStepDirection.Down -> {
                    val target = current + profile.stride.coerceAtLeast(1)
                    if (target <= lastIndex) target else lastIndex
                }

                BrowseStepDirection.Left -> (current - 1).coerceAtLeast(0)
                BrowseStepDirection.Right -> (current + 1).coerceAtMost(lastIndex)
            }
        }
    }

    fun isCrossAxis(direction: BrowseStepDirection, profile: BrowseStepProfile): Boolean =
        when (profile.axis) {
            BrowseStepAxis.Vertical -> direction == BrowseStepDirection.Left || direction == BrowseStepDirection.Right
            BrowseStepAxis.Horizontal -> direction == BrowseStepDirection.Up || direction == BrowseStepDirection.Down
            BrowseStepAxis.Grid -> false
        }
}
