package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.themes.ThemeInstallState
import com.obnelia.launcher.domain.theme.OverlayBulkApply
import com.obnelia.launcher.domain.theme.OverlaySelection
import com.obnelia.launcher.domain.theme.ParsedOverlayComponent
import com.obnelia.launcher.domain.theme.ThemeComponent
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.ui.home.SystemCollections

class ThemeHubViewModel : ViewModel() {

    companion object {

        /**
         * Each platform lands in exactly one counter, so pack + custom + def + none always equals
         * platforms.size.
         */
        internal fun overlaySelectionSummary(
            platforms: List<OverlayBulkApply.PlatformOverlayState>,
            sources: Map<String, OverlaySelection>,
            packNameById: Map<String, String>
        ): OverlaySummary {
            var pack = 0
            // Library selections are counted together with custom ones.
            var custom = 0
            var def = 0
            var none = 0
            // Only Pack selections yield an id, and toSet drops repeats, so many platforms on one
            // pack count as one pack here.
            val packIds = platforms
                .mapNotNull { platform ->
                    when (val active = OverlaySelection.activeFor(sources[platform.id], platform.hasManualOverlay)) {
                        is OverlaySelection.Pack -> {
                            pack++
                            active.packId
                        }
                        OverlaySelection.Custom, is OverlaySelection.Library -> {
                            custom++
                            null
                        }
                        is OverlaySelection.Default -> {
                            def++
                            null
                        }
                        OverlaySelection.None -> {
                            none++
                            null
                        }
                    }
                }
                .toSet()
            // The name is shared only when exactly one distinct pack is in use. With two platforms
            // on pack "a" and one on "b", the set is {a, b}, so the name is null. It is also null
            // when no platform uses a pack, or when the id is missing from packNameById.
            val sharedPackName = packIds.singleOrNull()?.let { packNameById[it] }
            return OverlaySummary(
                pack,
                sharedPackName,
                custom,
                def,
                none
            )
        }

        internal fun componentSampleUri(component: ThemeComponent?): String? {
            if (component == null) return null
            // A global image takes precedence over every per-platform one.
            component.global?.let { return it }
            // Sorting by key makes the pick independent of map iteration order, and an empty map
            // gives null.
            return component.platforms.entries
                .sortedBy { it.key }
                .firstOrNull()?.value
        }

        /**
         * First non-blank manual image of [type] across [platforms], in a stable platform order.
         */
        internal fun manualSampleUri(platforms: List<Platform>, type: ThemeComponentType): String? =
            platforms
                .sortedBy { it.id }
                .firstNotNullOfOrNull { manualAssetField(it, type)?.takeIf(String::isNotBlank) }

        private fun manualAssetField(platform: Platform, type: ThemeComponentType): String? =
            when (type) {
                ThemeComponentType.BACKGROUNDS -> platform.backgroundImageUri
                ThemeComponentType.LOGOS -> platform.logoUri
                ThemeComponentType.ICONS -> platform.iconUri
                // Overlays have no single manual field here, so the manual sample lookups give
                // null for them.
                ThemeComponentType.OVERLAYS -> null
            }

        /** The manual asset [type] for one known [platform], or null. */
        internal fun manualSampleForPlatform(
            platform: Platform?,
            type: ThemeComponentType
        ): String? = platform?.let { manualAssetField(it, type) }?.takeIf(String::isNotBlank)

        /**
         * The overlay image of the first platform that has one under its active source:
         * PACK is resolved by [resolvePackImage], CUSTOM uses the platform's own overlay;
         * LIBRARY/DEFAULT/NONE give no sample.
         */
        internal fun overlaySampleUri(
            platforms: List<Platform>,
            sources: Map<String, OverlaySelection>,
            resolvePackImage: (packId: String, entryId: String, internalName: String) -> String?
        ): String? {
            // Id order keeps the sample the same between calls. A pack that resolves to null, or a
            // Custom with a blank overlayUri, falls through to the next platform.
            for (platform in platforms.sortedBy { it.id }) {
                // A blank overlayUri counts as having no own overlay when the active source is
                // chosen.
                val hasOwn = !platform.overlayUri.isNullOrBlank()
                when (val active = OverlaySelection.activeFor(sources[platform.id], hasOwn)) {
                    is OverlaySelection.Pack ->
                        resolvePackImage(active.packId, active.entryId, platform.internalName)
                            ?.let { return it }
                    OverlaySelection.Custom -> platform.overlayUri?.takeIf(String::isNotBlank)
                        ?.let { return it }
                    is OverlaySelection.Library, is OverlaySelection.Default, OverlaySelection.None -> Unit
                }
            }
            return null
        }

        internal fun overlayEntryImagePath(
            overlays: ParsedOverlayComponent,
            aliasKeys: List<String>,
            entryId: String
        ): String? {
            // Aliases are tried in order, and the first key with any entries decides. If entryId
            // is not among them, that key's entryFor is used and later aliases are never
            // consulted.
            for (key in aliasKeys) {
                val entries = overlays.entriesFor(key)
                if (entries.isNotEmpty()) {
                    return (entries.firstOrNull { it.id == entryId }
                        ?: overlays.entryFor(key))?.imagePath
                }
            }
            // Reached only when no alias key has entries.
            return null
        }

        /**
         * System collections get no row, and rows are ordered by display name, not by id as the
         * samples are.
         */
        internal fun overlayPlatformRows(
            platforms: List<Platform>,
            sources: Map<String, OverlaySelection>,
            packNameById: Map<String, String>,
            resolvePackImage: (packId: String, entryId: String, internalName: String) -> String?
        ): List<OverlayPlatformRow> =
            platforms
                .filterNot { SystemCollections.isSystemCollection(it.id) }
                .sortedBy { it.displayName }
                .map { platform ->
                    val hasOwn = !platform.overlayUri.isNullOrBlank()
                    when (val active = OverlaySelection.activeFor(sources[platform.id], hasOwn)) {
                        is OverlaySelection.Pack -> OverlayPlatformRow(
                            platform.id,
                            platform.displayName,
                            OverlaySourceKind.PACK,
                            packNameById[active.packId],
                            resolvePackImage(active.packId, active.entryId, platform.internalName)
                        )
                        OverlaySelection.Custom -> OverlayPlatformRow(
                            platform.id,
                            platform.displayName,
                            OverlaySourceKind.CUSTOM,
                            null,
                            platform.overlayUri
                        )
                        is OverlaySelection.Library -> OverlayPlatformRow(
                            platform.id,
                            platform.displayName,
                            OverlaySourceKind.LIBRARY,
                            null,
                            null
                        )
                        is OverlaySelection.Default -> OverlayPlatformRow(
                            platform.id,
                            platform.displayName,
                            OverlaySourceKind.DEFAULT,
                            null,
                            null
                        )
                        OverlaySelection.None -> OverlayPlatformRow(
                            platform.id,
                            platform.displayName,
                            OverlaySourceKind.NONE,
                            null,
                            null
                        )
                    }
                }

        /**
         * Hides NOT_INSTALLED items, then sorts by most recent use, then by higher usage count (0
         * without a catalog entry), then by case-insensitive name.
         */
        internal fun installedSorted(items: List<LibraryItem>): List<LibraryItem> =
            items
                .filter { it.state != ThemeInstallState.NOT_INSTALLED }
                .sortedWith(
                    compareByDescending<LibraryItem> { it.lastUsedAt }
                        .thenByDescending { it.catalogEntry?.usageCount ?: 0 }
                        .thenBy { it.name.lowercase() }
                )

        /**
         * Ignores install state, so installed catalog items appear here as well.
         */
        internal fun discoverSorted(items: List<LibraryItem>): List<LibraryItem> =
            items
                .filter { it.catalogEntry != null }
                .sortedBy { it.name.lowercase() }
    }

    /** Where a platform's overlay comes from. */
    enum class OverlaySourceKind { PACK, CUSTOM, DEFAULT, NONE, LIBRARY }

    /** Progress and outcome of an export. */
    sealed interface ExportState {
        data class Running(val filesWritten: Int, val fileCount: Int) : ExportState
        data class Done(val exportId: String, val fileCount: Int, val warnings: List<String>) : ExportState
        data class Failed(val reason: String) : ExportState
    }

}
