package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.domain.theme.OverlayLibraryOption

/** Loads the user's overlays as library options. */
internal suspend fun GameOptionsViewModel.loadLibraryOptions(): List<OverlayLibraryOption> =
    themeRepository.userOverlays().map { libraryOptionFrom(it) }
