/*
 * Stateless helpers behind the library source screen. Detected folders become candidate rows, the
 * row list picks the screen's primary action and ready count, and wizard events move the step
 * through a fixed transition table. Callers pass the current list or step on every call.
 */
package com.obnelia.launcher.managers

import com.obnelia.launcher.ui.home.settings.RomRootItem
import com.obnelia.launcher.ui.home.settings.RomRootSource

fun resolveLibrarySourcePresentation(
    folders: List<RomRootItem>,
): LibrarySourcePresentation {
    // The first folder still needing access is offered, so access is granted one folder at a time.
    // GrantAccess wins even when other folders are ready. With [ready, needs, needs], the second
    // folder is pending and readyFolderCount is 1.
    val pendingGrantFolder = folders.firstOrNull(RomRootItem::needsAccess)
    val primaryAction =
        when {
            pendingGrantFolder != null -> LibrarySourcePrimaryAction.GrantAccess
            folders.isNotEmpty() -> LibrarySourcePrimaryAction.UseFolders
            else -> LibrarySourcePrimaryAction.ChooseFolder
        }
    val readyFolderCount = folders.count { !it.needsAccess }

    return LibrarySourcePresentation(
        primaryAction = primaryAction,
        pendingGrantFolder = pendingGrantFolder,
        readyFolderCount = readyFolderCount,
    )
}

fun readyLibrarySourceRoots(folders: List<RomRootItem>): List<RomRootItem> =
    folders.filterNot(RomRootItem::needsAccess)

/**
 * Ignored keys are dropped before deduplication, and distinctBy keeps the first entry for each
 * key, so input order decides which duplicate survives.
 */
fun buildLibrarySourceCandidates(
    detected: List<DetectedLibraryFolder>,
    ignoredKeys: Set<String>,
): List<RomRootItem> =
    detected
        .filterNot { it.dedupeKey in ignoredKeys }
        .distinctBy { it.dedupeKey }
        .map {
            RomRootItem(
                treeUri = it.treeUri,
                displayPath = it.displayPath,
                isExternal = it.isExternal,
                source = RomRootSource.AUTO_DETECTED,
                needsAccess = it.needsAccess,
            )
        }

/**
 * Only an exact match commits. An empty selection never commits, and created ids that are missing
 * or extra block it.
 */
fun canCommitLibraryScaffold(
    selectedPlatformIds: Set<String>,
    createdPlatformIds: Set<String>,
): Boolean =
    selectedPlatformIds.isNotEmpty() &&
        createdPlatformIds == selectedPlatformIds

/**
 * Any step and event pair not listed returns the current step, so Back on ExistingFolders or an
 * out-of-order event does nothing.
 */
fun reduceLibrarySourceStep(
    step: LibrarySourceStep,
    event: LibrarySourceEvent,
): LibrarySourceStep =
    when (step to event) {
        LibrarySourceStep.ExistingFolders to LibrarySourceEvent.ChooseCreateStructure ->
            LibrarySourceStep.StorageLocation
        LibrarySourceStep.StorageLocation to LibrarySourceEvent.StorageLocationSelected ->
            LibrarySourceStep.ScaffoldPlatforms
        LibrarySourceStep.StorageLocation to LibrarySourceEvent.Back ->
            LibrarySourceStep.ExistingFolders
        LibrarySourceStep.ScaffoldPlatforms to LibrarySourceEvent.Back ->
            LibrarySourceStep.StorageLocation
        else -> step
    }
