/*
 * Inputs that reduceFeatureTourStep turns into a move or a finish.
 */
package com.obnelia.launcher.managers

enum class FeatureTourNavEvent {
    Next,
    Previous,
    Skip
}
