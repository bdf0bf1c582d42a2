package com.obnelia.launcher.data.themes

import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.domain.theme.OverlayPickerOption
import com.obnelia.launcher.domain.theme.ParsedOverlayComponent
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Builds the list of overlays offered in the overlay picker for a given
 * platform. An overlay is offered iff some installed pack declaring OVERLAYS
 * has a resolved manifest whose overlay component carries entries for the
 * platform's internal name (or an alias).
 */
@Singleton
class GetOverlayPickerOptionsUseCase @Inject constructor(
    private val themeRepository: ThemeRepository,
    private val platformRepository: PlatformRepository,
) {
    data class PackOverlaySet(
        val packId: String,
        val packName: String,
        val overlays: ParsedOverlayComponent,
    )

    suspend operator fun invoke(platformId: String): List<OverlayPickerOption> {
        /**
         * An unknown platform gives an empty list.
         */
        val platform = platformRepository.getPlatformById(platformId) ?: return emptyList()
        /**
         * Only packs whose comma-separated containsCsv has an exact, case-sensitive "OVERLAYS"
         * token after trimming are kept.
         */
        val packs = themeRepository.installedThemes()
            .filter { pack -> pack.containsCsv.split(",").any { it.trim() == "OVERLAYS" } }
            .mapNotNull { pack ->
                val resolved = themeRepository.loadResolvedManifest(pack.id) ?: return@mapNotNull null
                // Packs with no resolved manifest or no overlay component are skipped without
                // error.
                val c = resolved.overlayComponent() ?: return@mapNotNull null
                PackOverlaySet(pack.id, pack.name, c)
            }
        return buildOptions(
            platformInternalName = platform.internalName,
            packs = packs,
            aliasCandidates = ThemeRepository.Companion::platformAliasCandidates,
        )
    }

    companion object {
        internal fun buildOptions(
            platformInternalName: String,
            packs: List<PackOverlaySet>,
            aliasCandidates: (String) -> List<String>,
        ): List<OverlayPickerOption> {
            // Keys are lowercased with Locale.ROOT so matching does not change with the device
            // locale (for example, the Turkish dotless i). Their order sets which alias wins.
            val keys = aliasCandidates(platformInternalName).map { it.lowercase(Locale.ROOT) }
            val out = mutableListOf<OverlayPickerOption>()
            packs.forEach { packSet ->
                // Pick entries from the FIRST alias that has any for this pack;
                // entries are not accumulated across aliases.
                val entries = keys.firstNotNullOfOrNull { key ->
                    packSet.overlays.entriesFor(key).takeIf { it.isNotEmpty() }
                } ?: emptyList()
                // Options keep pack order, then entry order, with no de-duplication. An entry with
                // no name is shown under its pack's name.
                entries.forEach { entry ->
                    out += OverlayPickerOption(
                        packSet.packId,
                        packSet.packName,
                        entry.id,
                        entry.name ?: packSet.packName,
                        entry.imagePath,
                        entry.maskPath,
                        entry.config,
                    )
                }
            }
            return out
        }
    }
}
