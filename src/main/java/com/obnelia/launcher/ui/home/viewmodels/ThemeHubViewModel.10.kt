package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import com.obnelia.launcher.data.themes.ThemeInstallState
import com.obnelia.launcher.domain.theme.CatalogEntry
import com.obnelia.launcher.domain.theme.ThemeComponentType

class ThemeHubViewModel : ViewModel() {

    // ── UI state ─────────────────────────────────────────────────────────────

    /** Categories of a theme that can be applied. */
    enum class AppliedComponent {
        /**
         * Declaration order sets ordinal and values() order, so reordering changes anything sorted
         * or stored by them.
         */
        BACKGROUNDS,
        LOGOS,
        ICONS,
        APPEARANCE_SETTINGS,
        GAME_VIEW_SETTINGS,
        PLATFORM_BROWSER_SETTINGS,
        CUSTOM_LAYOUTS,
        OVERLAYS
    }

    /** Notices the hub can raise. */
    sealed interface HubNotice {
        /**
         * HubNotice is sealed, so a when expression over it must cover every case here. A new
         * notice forces each such when to handle it. Components is a List, so it keeps build order
         * and can hold repeats.
         */
        data class Applied(
            val name: String,
            val components: List<AppliedComponent>
        ) : HubNotice

        data class Installed(val name: String) : HubNotice
        data class InstalledWithMissing(val name: String, val missingCount: Int) : HubNotice
        data class SettingsRestored(val themeName: String) : HubNotice
        /**
         * These carry no theme name, so their message cannot name the theme involved.
         */
        data object Incompatible : HubNotice
        data object ImportFailed : HubNotice
        data class GetFailed(val name: String) : HubNotice
    }

    /** One item in the theme library, joining theme facts with catalog data. */
    data class LibraryItem(
        val id: String,
        val name: String,
        val author: String,
        val description: String?,
        val contains: Set<ThemeComponentType>,
        val previewImageUrl: String?,
        val galleryImageUrls: List<String> = emptyList(),
        val sizeBytes: Long?,
        val version: Int? = null,
        val state: ThemeInstallState,
        val compatible: Boolean,
        val catalogEntry: CatalogEntry?,
        val installedAtEpochMs: Long? = null,
        val lastAppliedEpochMs: Long? = null,
        val hasSettingsPreset: Boolean = false
    )

}
