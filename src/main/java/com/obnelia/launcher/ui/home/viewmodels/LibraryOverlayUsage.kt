package com.obnelia.launcher.ui.home.viewmodels

/**
 * The usage counts for [overlayId], as reported by the repository's
 * [libraryOverlayUsage].
 */
internal suspend fun GameOptionsViewModel.libraryOverlayUsage(
    overlayId: String
): Pair<Int, Int> = overlayRepository.libraryOverlayUsage(overlayId)
