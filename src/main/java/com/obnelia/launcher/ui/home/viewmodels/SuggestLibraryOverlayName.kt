/*
 * Suggests the next library overlay name from the existing user overlay names.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal suspend fun GameOptionsViewModel.suggestLibraryOverlayName(): String =
    overlayRepository.nextLibraryOverlayName(themeRepository.userOverlays().map { it.name })
