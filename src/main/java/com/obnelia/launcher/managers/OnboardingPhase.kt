/*
 * Steps of onboarding; reduceOnboardingPhase decides which transitions between them are allowed.
 */
package com.obnelia.launcher.managers

enum class OnboardingPhase {
    Welcome,
    Assets,
    MediaMigration,
    ScraperSetup,
    LibrarySource,
    PlatformSelection,
    WaitingForInitialScan,
    BrowsingStyle,
    FeatureTour,
    Complete,
}
