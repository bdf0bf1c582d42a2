package com.obnelia.launcher.ui.setup

import androidx.annotation.StringRes
import com.obnelia.launcher.R

/**
 * The stages shown during onboarding, each with a [position] and a label
 * resource. [total] is the position of [Scan].
 */
enum class OnboardingJourneyStage(val position: Int, @StringRes val labelRes: Int) {
    /**
     * Positions are 1-based, one more than each constant's ordinal.
     */
    Welcome(1, R.string.onboarding_stage_welcome),
    Artwork(2, R.string.onboarding_stage_artwork),
    Library(3, R.string.onboarding_stage_library),
    Scan(4, R.string.onboarding_stage_scan),
    Browsing(5, R.string.onboarding_stage_browsing),
    Tour(6, R.string.onboarding_stage_tour);

    companion object {
        /**
         * Counts stages only up to Scan, so Browsing (5) and Tour (6) lie beyond this total of 4.
         */
        val total: Int = Scan.position
    }
}
