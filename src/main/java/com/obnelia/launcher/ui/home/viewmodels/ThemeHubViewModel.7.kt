package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.themes.ThemeRepository
import com.obnelia.launcher.domain.theme.OverlaySelection
import com.obnelia.launcher.domain.theme.ThemeAttribution
import com.obnelia.launcher.domain.theme.ThemeComponentType
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

@HiltViewModel
class ThemeHubViewModel @Inject constructor(
    private val themeRepository: ThemeRepository,
    private val platformRepository: PlatformRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(UiState())

    /** Resolve how many systems a theme's overlay pack covers (null when
     *  unknown). Reads the resolved manifest. */
    suspend fun resolveOverlayPlatformCount(themeId: String): Int? {
        val theme = themeRepository.loadResolvedManifest(themeId)
        // An empty platform list gives 0, not null. Null means the manifest or its overlay
        // component is absent.
        return theme?.overlayComponent()?.platforms?.size
    }

    /** Resolve a theme's attribution credits (null when none). Reads the
     *  resolved manifest. */
    suspend fun resolveAttribution(themeId: String): ThemeAttribution? {
        val theme = themeRepository.loadResolvedManifest(themeId) ?: return null
        // An attribution with nothing in it is returned as null, the same as having none.
        return ThemeAttribution.from(theme)?.takeIf { it.hasAny }
    }

    /** Resolve a sample preview URI for one component of a theme (null when
     *  nothing matches). Reads the resolved manifest. */
    suspend fun resolveComponentSample(
        themeId: String,
        type: ThemeComponentType
    ): String? =
        componentSampleUri(themeRepository.loadResolvedManifest(themeId)?.component(type))

    /** Pick a manual sample URI of the given type from all platforms. */
    suspend fun resolveManualSample(type: ThemeComponentType): String? =
        manualSampleUri(platformRepository.getAllPlatformsList(), type)

    // ---- Overlays ---------------------------------------------------------

    /** Resolve a sample overlay preview URI from all platforms and their
     *  current overlay selections. Pack entries resolve through the
     *  selected pack's own manifest. */
    suspend fun resolveOverlaySample(): String? {
        val platforms = platformRepository.getAllPlatformsList()
        val sources = themeRepository.overlaySourcesByPlatform()
        return overlaySampleUri(platforms, sources, packImageResolver(sources))
    }

    /** Build an in-memory image resolver over the given pack selections.
     *  Only the distinct packs those selections reference are each read —
     *  one manifest lookup per pack, never per platform — resolved once so
     *  the resolver does no suspend work of its own. */
    private suspend fun packImageResolver(
        sources: Map<String, OverlaySelection>
    ): (packId: String, entryId: String, internalName: String) -> String? {
        // Each distinct pack id is read once, even if many platforms select it. A pack whose
        // manifest or overlay component is missing maps to null, so the resolver returns null for
        // its entries.
        val componentByPack = sources.values
            .filterIsInstance<OverlaySelection.Pack>()
            .map { it.packId }
            .toSet()
            .associateWith {
                themeRepository.loadResolvedManifest(it)?.overlayComponent()
            }
        // This lambda does no suspend work. It only looks up the map built above, so it can be
        // called from plain code.
        return { packId, entryId, internalName ->
            componentByPack[packId]?.let {
                overlayEntryImagePath(
                    it, ThemeRepository.platformAliasCandidates(internalName), entryId
                )
            }
        }
    }

    /** Resolve a manual preview URI of the given type for the platform with
     *  the given id (null when no platform matches). */
    suspend fun resolvePlatformManualAsset(
        platformId: String,
        type: ThemeComponentType
    ): String? =
        manualSampleForPlatform(
            platformRepository.getAllPlatformsList().firstOrNull { it.id == platformId }, type
        )

    /** Rows for the overlay-capable platforms with their current overlay
     *  selections, the installed themes' names and a pack image resolver. */
    suspend fun resolveOverlayPlatformRows(): List<OverlayPlatformRow> {
        val platforms = platformRepository.getAllPlatformsList()
        val capable = platforms.overlayCapable()
        // The same selections feed both the rows and the resolver, so every pack a row names has
        // been pre-read.
        val sources = themeRepository.overlaySourcesByPlatform()
        // Names come from whatever the UI state holds right now. If no installed themes are loaded
        // yet, the map is empty. With duplicate ids, the last entry wins.
        val themeNames = _uiState.value.installedThemes.associate { it.id to it.name }
        return overlayPlatformRows(
            capable, sources, themeNames, packImageResolver(sources)
        )
    }

    enum class AppliedComponent {
        BACKGROUNDS,
        LOGOS,
        ICONS,
        APPEARANCE_SETTINGS,
        GAME_VIEW_SETTINGS,
        PLATFORM_BROWSER_SETTINGS,
        CUSTOM_LAYOUTS,
        OVERLAYS
    }
}
