/*
 * Closed set of onboarding events; reduceOnboardingPhase accepts each event from exactly one phase
 * and ignores it in every other phase.
 */
package com.obnelia.launcher.managers

sealed interface OnboardingEvent {
    data object StartSetup : OnboardingEvent
    data object AssetsConfigured : OnboardingEvent
    data object MediaMigrationFinished : OnboardingEvent
    data object ScraperSetupFinished : OnboardingEvent
    data object LibrarySetupFinished : OnboardingEvent
    data object PlatformsConfigured : OnboardingEvent
    data object InitialScanFinished : OnboardingEvent
    data object BrowsingStyleSelected : OnboardingEvent
    data object FeatureTourFinished : OnboardingEvent
}
