package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.domain.theme.OverlayPickerOption

/**
 * Overlay picker options for the Appearance radio dialog. Delegates to the
 * injected [getOverlayPickerOptionsUseCase].
 */
internal suspend fun GameOptionsViewModel.overlayPickerOptions(
    currentPackId: String?
): List<OverlayPickerOption> = currentPackId?.let { getOverlayPickerOptionsUseCase(it) }.orEmpty()
