package com.obnelia.launcher.managers

import com.obnelia.launcher.ui.home.SystemCollections

fun shouldRunRomFolderSetup(state: RomSetupGateState): Boolean =
    !state.hasShownRomSetup &&
        !state.hasSkippedRomSetup &&
        !state.hasConfiguredUserRoots &&
        !state.hasExistingPlatformRootFolders

/**
 * An empty list, or one with only system collections, gives false.
 */
fun hasExistingUserLibrary(platformIds: List<String>): Boolean =
    platformIds.any { !SystemCollections.isSystemCollection(it) }

fun resolveLibraryScaffoldPlan(
    grantedTreeUri: String,
    grantedDisplayPath: String,
    selectedPlatformInternalNames: List<String>
): LibraryScaffoldPlan =
    LibraryScaffoldPlan(
        grantedTreeUri = grantedTreeUri,
        folders = selectedPlatformInternalNames.map { folderInternalName ->
            LibraryScaffoldFolder(
                folderInternalName = folderInternalName,
                relativePath = "$grantedDisplayPath/$folderInternalName"
            )
        }
    )

fun resolveConfirmScanProgress(
    isFirstRunScan: Boolean,
    hasLeftoverPendingScans: Boolean,
    scanSystemNames: List<String>,
    current: InitialScanProgress
): InitialScanProgress = when {
    // Later scans keep their current progress. A first run with leftover pending scans resets to
    // EMPTY rather than starting over.
    !isFirstRunScan -> current
    hasLeftoverPendingScans -> InitialScanProgress.EMPTY
    else -> InitialScanProgress.begin(scanSystemNames)
}

fun shouldFilterDetectedPlatforms(
    isManualTrigger: Boolean,
    onboardingPhase: OnboardingPhase
): Boolean =
    isManualTrigger || onboardingPhase in setOf(
        OnboardingPhase.LibrarySource,
        OnboardingPhase.PlatformSelection,
    )

/**
 * Given the queued operations' Android flags (index == queue position) and the index of the
 * failed operation, returns that index clamped into [0, size] as the next position and the
 * pending-scan count reduced by the number of non-Android operations from that position on,
 * never below zero.
 */
fun planPlatformSetupFailure(
    platformIsAndroid: List<Boolean>,
    failedIndex: Int,
    pendingRomScans: Int
): PlatformSetupFailurePlan {
    val nextOp = failedIndex.coerceIn(0, platformIsAndroid.size)
    // Each non-Android op at or after the failure had a pending scan counted. For example, flags
    // [true, false, false], failedIndex 1 and pending 3 give nextOp 1 and pending 1.
    val chainedSkippedStillActive =
        platformIsAndroid.drop(nextOp).count { !it }
    return PlatformSetupFailurePlan(
        nextOp = nextOp,
        pendingRomScans = (pendingRomScans - chainedSkippedStillActive).coerceAtLeast(0),
    )
}
