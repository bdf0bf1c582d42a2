/*
 * Dispatches a pending external navigation request to the caller's callbacks and removes it from
 * ExternalNavRequests only when the matching callback reports success. A platform request is
 * resolved by looking up its id in the navigable list. If the id is unknown, the request stays
 * pending for a later call.
 */
@file:JvmName("ExternalNavRequestKt")

package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.PlatformWithDetails

// Performs a pending ExternalNavRequest and consumes it from
// ExternalNavRequests once it was handled. OpenSettings is left pending.
fun performExternalNavRequest(
    request: ExternalNavRequest?,
    navigablePlatforms: List<PlatformWithDetails>,
    enterPlatform: (Int, String) -> Unit,
    showPlatformBrowser: () -> Unit,
    openQuickOptions: () -> Boolean,
    openGameOptions: () -> Boolean,
    openSearch: () -> Boolean,
    dismissOverlays: () -> Unit
) {
    // OpenSettings returns here, so this function never consumes it and it stays in the slot.
    if (request == null || request is ExternalNavRequest.OpenSettings) return
    val handled = when (request) {
        is ExternalNavRequest.OpenSettings -> false
        is ExternalNavRequest.EnterPlatform -> {
            // For example, an id found at position 2 leads to enterPlatform(2, id), while -1 means
            // the id was not found.
            val targetIndex = navigablePlatforms.indexOfFirst { it.platform.id == request.platformId }
            if (targetIndex >= 0) {
                enterPlatform(targetIndex, request.platformId)
                true
            } else {
                false
            }
        }
        is ExternalNavRequest.ShowPlatformBrowser -> {
            showPlatformBrowser()
            true
        }
        is ExternalNavRequest.OpenQuickOptions -> openQuickOptions()
        is ExternalNavRequest.OpenGameOptions -> openGameOptions()
        is ExternalNavRequest.OpenSearch -> openSearch()
        is ExternalNavRequest.DismissOverlays -> {
            dismissOverlays()
            true
        }
    }
    // An overlay opener that returns false also leaves the request pending.
    if (handled) ExternalNavRequests.consume(request)
}
