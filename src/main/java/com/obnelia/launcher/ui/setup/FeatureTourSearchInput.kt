/*
 * Names the two ways to enter search: a face button or a shoulder chord.
 */
package com.obnelia.launcher.ui.setup

enum class FeatureTourSearchInput {
    FaceButton,
    ShoulderChord
}
