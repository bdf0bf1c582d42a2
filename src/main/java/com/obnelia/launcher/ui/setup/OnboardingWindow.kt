/*
 * Lists every onboarding screen the setup flow can show; resolveOnboardingWindow picks at most one
 * from the setup state.
 */
package com.obnelia.launcher.ui.setup

enum class OnboardingWindow {
    DetectingPlatforms,
    AddingRomRoot,
    CreatingLibraryScaffold,
    WaitingForInitialScan,
    LibrarySource,
    Assets,
    PlatformWizard,
    StorageChoice,
    MediaMigration,
    Scraper,
    Welcome,
    BrowsingStyle,
    FeatureTour;
}
