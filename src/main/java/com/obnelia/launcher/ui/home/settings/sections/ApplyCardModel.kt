package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.domain.theme.SettingsGroup
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

/**
 * Per-card models for the Apply sheet.
 */
internal sealed interface ApplyCardModel {

    /** Settings card. */
    data class Settings(
        val group: SettingsGroup,
        val checked: Boolean
    ) : ApplyCardModel

    /** Appearance card row. */
    data class Appearance(
        val row: ThemeHubViewModel.ApplySheetState.AppearanceRow
    ) : ApplyCardModel

    /**
     * Overlays card with the platform count and sample thumbnail URIs.
     */
    data class Overlays(
        val checked: Boolean,
        val platformCount: Int,
        val sampleUris: List<String>
    ) : ApplyCardModel
}
