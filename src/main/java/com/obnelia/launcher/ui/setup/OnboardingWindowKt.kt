/*
 * Maps the current setup state to the one onboarding window to display, or null when nothing
 * applies. Conditions are checked top to bottom and the first match wins. As a result, the
 * Welcome, BrowsingStyle and FeatureTour phases override every open wizard flag, while the busy
 * flags for scaffolding, adding a root and detecting platforms only show when nothing above them
 * matches.
 */
@file:JvmName("OnboardingWindowKt")

package com.obnelia.launcher.ui.setup

import com.obnelia.launcher.managers.LibrarySourceStep
import com.obnelia.launcher.managers.OnboardingPhase
import com.obnelia.launcher.managers.SetupState

fun resolveOnboardingWindow(state: SetupState): OnboardingWindow? =
    when {
        state.onboardingPhase == OnboardingPhase.FeatureTour -> OnboardingWindow.FeatureTour
        state.onboardingPhase == OnboardingPhase.BrowsingStyle ->
            OnboardingWindow.BrowsingStyle
        state.onboardingPhase == OnboardingPhase.Welcome -> OnboardingWindow.Welcome
        state.showScraperSetupWizard -> OnboardingWindow.Scraper
        state.showMediaMigrationWizard -> OnboardingWindow.MediaMigration
        // Storage choice outranks the platform wizard, but only in the LibrarySource phase at the
        // StorageLocation step.
        state.onboardingPhase == OnboardingPhase.LibrarySource &&
            state.librarySourceStep == LibrarySourceStep.StorageLocation ->
            OnboardingWindow.StorageChoice
        state.showPlatformWizard -> OnboardingWindow.PlatformWizard
        state.onboardingPhase == OnboardingPhase.LibrarySource &&
            state.librarySourceStep == LibrarySourceStep.ExistingFolders &&
            state.showRomRootsSetupDialog -> OnboardingWindow.LibrarySource
        state.showAssetsWizard -> OnboardingWindow.Assets
        state.onboardingPhase == OnboardingPhase.WaitingForInitialScan ->
            OnboardingWindow.WaitingForInitialScan
        state.isCreatingLibraryScaffold -> OnboardingWindow.CreatingLibraryScaffold
        state.isAddingRomRoot -> OnboardingWindow.AddingRomRoot
        state.isDetectingPlatforms -> OnboardingWindow.DetectingPlatforms
        else -> null
    }
