package com.obnelia.launcher.managers

import android.net.Uri
import com.obnelia.launcher.data.externalmedia.ExternalFrontendHandler
import com.obnelia.launcher.ui.home.settings.RomRootItem
import com.obnelia.launcher.utils.AssetsFolderDetector
import com.obnelia.launcher.utils.PlatformDetector

/**
 * Holds the whole setup and onboarding state as one immutable value. Changes are made with copy(),
 * and data-class equality compares every field, so any changed field gives an unequal state. Every
 * field has a default, so SetupState() is a start state with no wizard or dialog shown, counters
 * and step indexes at zero, and no URI, scan summary or error set. pendingPlatformSetup can be
 * null as well as an empty list, and the two are different states.
 */
data class SetupState(

    // ── Onboarding ────────────────────────────────────────────────────────────
    val isOnboardingResolved: Boolean = false,
    // Current onboarding phase; Complete once onboarding is finished.
    val onboardingPhase: OnboardingPhase = OnboardingPhase.Complete,
    // Feature tour cursor.
    val featureTourStep: Int = 0,
    val showRomRootsSetupDialog: Boolean = false,
    val setupRomRoots: List<RomRootItem> = emptyList(),
    val isAddingSetupRoot: Boolean = false,
    // Step within the library setup wizard.
    val librarySourceStep: LibrarySourceStep = LibrarySourceStep.ExistingFolders,
    // Back navigation is disabled in the library setup wizard while true.
    val librarySourceBackLocked: Boolean = false,
    val hasRemovableStorage: Boolean = false,
    val libraryScaffoldParentUri: Uri? = null,
    val libraryScaffoldStorageTarget: LibraryScaffoldStorageTarget? = null,
    val isCreatingLibraryScaffold: Boolean = false,

    // Custom ROMs-parent folder chosen during setup.
    val customParentFolderUri: Uri? = null,

    val showAssetsWizard: Boolean = false,
    val detectedAssetsFolder: AssetsFolderDetector.DetectionResult? = null,

    val showPlatformWizard: Boolean = false,
    val detectedPlatforms: List<PlatformDetector.DetectedPlatform> = emptyList(),
    val isDetectingPlatforms: Boolean = false,
    val pendingPlatformSetup: List<PlatformDetector.DetectedPlatform>? = null,
    val currentSetupIndex: Int = 0,
    val isAddingRomRoot: Boolean = false,
    // Platforms that a newly added ROM root brought in.
    val shouldShowDiscoveredPlatforms: Boolean = false,
    val discoveredPlatformsList: List<PlatformDetector.DetectedPlatform> = emptyList(),

    val showMediaMigrationWizard: Boolean = false,
    val detectedFrontends: List<ExternalFrontendHandler> = emptyList(),

    // Number of ROM roots waiting for an initial scan.
    val pendingSetupRomScans: Int = 0,
    // True while the initial library scan is being resumed.
    val isResumingInitialScan: Boolean = false,

    // Progress of the initial library scan.
    val initialScanProgress: InitialScanProgress = InitialScanProgress.EMPTY,
    // Summary of the initial library scan.
    val initialLibrarySummary: InitialLibrarySummary? = null,

    // ── Scraper API keys wizard ───────────────────────────────────────────
    val showScraperSetupWizard: Boolean = false,
    val scraperSetupStep: ScraperSetupStep = ScraperSetupStep.Intro,
    // Whether scraper credentials are already stored.
    val hasExistingScreenScraperCreds: Boolean = false,
    val hasExistingSteamGridDbKey: Boolean = false,
    // ScreenScraper credential validation in progress.
    val screenScraperValidating: Boolean = false,
    val screenScraperError: String? = null
)
