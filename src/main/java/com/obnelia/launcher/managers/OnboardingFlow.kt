/*
 * Side-effect-free onboarding state machine: resolveOnboardingPhase picks the starting phase,
 * migrateOnboardingPhaseForOrder adjusts a saved phase to the current step order, and
 * reduceOnboardingPhase moves one step per matching event; both gates open only at Complete.
 */
package com.obnelia.launcher.managers

const val ONBOARDING_ORDER_VERSION = 3
private const val V2_OPERATIONAL_ORDER_VERSION = 2
/**
 * A phase in this set saved under an order version below 2 restarts at Assets; Welcome,
 * BrowsingStyle, FeatureTour and Complete are not in it.
 */
private val OPERATIONAL_SETUP_PHASES = setOf(
    OnboardingPhase.Assets,
    OnboardingPhase.MediaMigration,
    OnboardingPhase.ScraperSetup,
    OnboardingPhase.LibrarySource,
    OnboardingPhase.PlatformSelection,
    OnboardingPhase.WaitingForInitialScan,
)

/**
 * A saved phase from this set becomes Complete whatever its order version, because it is checked
 * before the version test.
 */
private val HIDDEN_POST_SCAN_PHASES = setOf(
    OnboardingPhase.BrowsingStyle,
    OnboardingPhase.FeatureTour,
)

fun migrateOnboardingPhaseForOrder(savedPhase: OnboardingPhase, savedOrderVersion: Int): OnboardingPhase {
    if (savedPhase in HIDDEN_POST_SCAN_PHASES) return OnboardingPhase.Complete
    // Example: ScraperSetup saved at version 1 becomes Assets, while the same phase saved at
    // version 2 or 3 is kept.
    return if (savedOrderVersion < V2_OPERATIONAL_ORDER_VERSION && savedPhase in OPERATIONAL_SETUP_PHASES) {
        OnboardingPhase.Assets
    } else {
        savedPhase
    }
}

fun resolveOnboardingPhase(
    savedPhase: OnboardingPhase?,
    hasLegacySetupProgress: Boolean,
): OnboardingPhase = when {
    // A saved phase wins even when legacy progress exists; only with nothing saved does legacy
    // progress count as Complete.
    savedPhase != null -> savedPhase
    hasLegacySetupProgress -> OnboardingPhase.Complete
    else -> OnboardingPhase.Welcome
}

/**
 * An event not paired with the current phase, including every event while Complete, leaves the
 * phase unchanged.
 */
fun reduceOnboardingPhase(
    phase: OnboardingPhase,
    event: OnboardingEvent,
): OnboardingPhase = when (phase to event) {
    OnboardingPhase.Welcome to OnboardingEvent.StartSetup -> OnboardingPhase.Assets
    OnboardingPhase.Assets to OnboardingEvent.AssetsConfigured -> OnboardingPhase.MediaMigration
    OnboardingPhase.MediaMigration to OnboardingEvent.MediaMigrationFinished -> OnboardingPhase.ScraperSetup
    OnboardingPhase.ScraperSetup to OnboardingEvent.ScraperSetupFinished -> OnboardingPhase.LibrarySource
    // LibrarySource skips PlatformSelection and goes straight to the scan wait; PlatformSelection
    // is left only when it was already the current phase.
    OnboardingPhase.LibrarySource to OnboardingEvent.LibrarySetupFinished -> OnboardingPhase.WaitingForInitialScan
    OnboardingPhase.PlatformSelection to OnboardingEvent.PlatformsConfigured -> OnboardingPhase.WaitingForInitialScan
    OnboardingPhase.WaitingForInitialScan to OnboardingEvent.InitialScanFinished -> OnboardingPhase.Complete
    OnboardingPhase.BrowsingStyle to OnboardingEvent.BrowsingStyleSelected -> OnboardingPhase.FeatureTour
    OnboardingPhase.FeatureTour to OnboardingEvent.FeatureTourFinished -> OnboardingPhase.Complete
    else -> phase
}

fun canShowOptionalPrompts(
    isOnboardingResolved: Boolean,
    phase: OnboardingPhase,
): Boolean = isOnboardingResolved && phase == OnboardingPhase.Complete

fun canInteractWithHome(
    isOnboardingResolved: Boolean,
    phase: OnboardingPhase,
): Boolean = isOnboardingResolved && phase == OnboardingPhase.Complete
