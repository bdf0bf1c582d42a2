/*
 * Result of a tour step: move to a card index, or end the tour.
 */
package com.obnelia.launcher.managers

sealed interface FeatureTourNavResult {
    data class Move(val index: Int) : FeatureTourNavResult
    data object Finish : FeatureTourNavResult
}
