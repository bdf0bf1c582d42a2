package com.obnelia.launcher.data.themes

import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.models.OverlayPreset
import com.obnelia.launcher.domain.theme.EffectivePlatformAppearance
import com.obnelia.launcher.domain.theme.OverlayCardData
import com.obnelia.launcher.domain.theme.OverlayCardStatus
import com.obnelia.launcher.domain.theme.OverlayCoverWindow
import com.obnelia.launcher.domain.theme.OverlaySelection
import com.obnelia.launcher.domain.theme.ResolvedOverlay
import com.obnelia.launcher.domain.theme.overlayCardStatus
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Resolves the per-platform overlay card data (status, active state, the applied
 * overlay image/mask/config and its cover window) for the platform grid, based on
 * each platform's active overlay selection and its resolved effective appearance.
 */
@Singleton
class GetPlatformOverlayCardsUseCase @Inject constructor(
    private val themeRepository: ThemeRepository
) {
    /**
     * @param resolvePreviews when true, resolves the effective appearances and the
     *  selected pack entry names.
     */
    suspend operator fun invoke(
        platforms: List<Platform>,
        resolvePreviews: Boolean = true
    ): Map<String, OverlayCardData> {
        val selections = themeRepository.overlaySourcesByPlatform()
        // Nothing is selected and no platform has a baked overlay, so every card is NONE and the
        // theme, overlay and appearance loads are skipped. An empty platform list with no
        // selections returns an empty map.
        if (selections.isEmpty() && platforms.all { it.overlayUri.isNullOrBlank() }) {
            return platforms.associate { it.id to OverlayCardData.NONE }
        }

        val installedThemes = themeRepository.installedThemes().associateBy { it.id }
        val userOverlayNames = themeRepository.userOverlays().associate { it.id to it.name }
        // One effective-appearance resolution for the whole grid; callers that don't
        // render the grid skip it.
        val appearances: Map<String, EffectivePlatformAppearance> =
            if (resolvePreviews) themeRepository.effectiveAppearances(platforms) else emptyMap()
        return platforms.associate { platform ->
            val hasBaked = !platform.overlayUri.isNullOrBlank()
            val source = OverlaySelection.activeFor(selections[platform.id], hasBaked)
            // Fall back to the pack id when the theme is not installed.
            val packName = (source as? OverlaySelection.Pack)?.let { pack ->
                installedThemes[pack.packId]?.name ?: pack.packId
            }
            // Selected pack entry name, only when previews are resolved.
            val entryName = if (resolvePreviews && source is OverlaySelection.Pack) {
                // Loads the pack manifest once per pack-linked platform, so a grid with many such
                // platforms repeats this work.
                linkedEntryName(platform, source)
            } else null
            val status = overlayCardStatus(
                selection = source,
                packName = packName,
                variantName = entryName,
                presetName = (source as? OverlaySelection.Default)?.let { ds ->
                    OverlayPreset.findById(ds.presetId)?.displayName
                },
                libraryName = (source as? OverlaySelection.Library)?.let { lib ->
                    userOverlayNames[lib.entryId]
                }
            )
            // The when is exhaustive over the selection types. Custom has no enabled flag of its
            // own, so it uses the platform's flag.
            val active = when (source) {
                is OverlaySelection.Default -> source.enabled
                is OverlaySelection.Pack -> source.enabled
                is OverlaySelection.Library -> source.enabled
                OverlaySelection.Custom -> platform.overlayEnabled
                OverlaySelection.None -> false
            }
            // Image, mask and config come from the resolved appearance's active overlay.
            val effective = appearances[platform.id]
            // With resolvePreviews false the appearance map is empty, so every card gets
            // ResolvedOverlay.NONE for its image, mask and config.
            val applied = effective?.overlay ?: ResolvedOverlay.NONE
            // The cover window falls back to a 2:3 aspect (about 0.667) when the platform has no
            // aspect ratio.
            platform.id to OverlayCardData(
                status = status,
                showMuteToggle = status != OverlayCardStatus.None,
                shown = active,
                previewImageUri = applied.imageUri,
                previewMaskUri = applied.maskUri,
                previewConfig = applied.config,
                previewCoverWindow = OverlayCoverWindow.perSource(applied, platform.aspectRatio?.toFloat() ?: 2f / 3f)
            )
        }
    }

    /**
     * The pack entry's name for the selected variant, trying the platform's alias
     * candidates in order. Null when the manifest, its overlay component or a
     * matching entry is missing.
     */
    private suspend fun linkedEntryName(platform: Platform, source: OverlaySelection.Pack): String? {
        val theme = themeRepository.loadResolvedManifest(source.packId) ?: return null
        val component = theme.overlayComponent() ?: return null
        // Aliases are tried in order and the first one with an entry matching entryId wins. If no
        // alias matches, the result is null.
        return ThemeRepository.platformAliasCandidates(platform.internalName).firstNotNullOfOrNull { alias ->
            component.entriesFor(alias).firstOrNull { entry -> entry.id == source.entryId }
        }?.name
    }
}
