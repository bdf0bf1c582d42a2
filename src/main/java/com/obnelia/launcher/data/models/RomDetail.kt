/*
 * Bundles everything shown about one ROM into one immutable value: platform details, file facts,
 * scraped metadata, cover and logo media, and user overrides such as custom name, favorite flag
 * and display preference. Its only computed member reports whether the scraped metadata is
 * incomplete.
 */
package com.obnelia.launcher.data.models

import com.obnelia.launcher.data.entities.GameMedia

/**
 * Logos, disc files, music, player id and preferences have defaults, so callers may omit them, but
 * both title fields must be given.
 */
data class RomDetail(
    val id: String,
    val platformId: String,
    val platformName: String,
    val platformInternalName: String,
    val aspectRatio: Float?,
    val romUri: String,
    val romFileName: String,
    val romFileSize: Long?,
    val romCrc32: String?,
    val displayName: String,
    val customName: String?,
    val scrapedTitle: String?,
    val scrapedGenre: String?,
    val scrapedReleaseDate: String?,
    val scrapedPublisher: String?,
    val scrapedDeveloper: String?,
    val scrapedDescription: String?,
    val effectiveCoverUri: String?,
    val allCovers: List<GameMedia>,
    val logoUri: String? = null,
    val allLogos: List<String> = emptyList(),
    val discFiles: List<String> = emptyList(),
    val defaultTitle: String,
    val effectiveTitle: String,
    val customPlayerUniqueId: String? = null,
    val backgroundMusicUri: String? = null,
    val isFavorite: Boolean = false,
    val displayPreference: DisplayPreference? = null
) {
    /**
     * Recomputed on every read. It is true if any of the five scraped fields is null, empty or
     * whitespace, so a blank publisher alone makes it true. It does not check scrapedTitle.
     */
    val hasMissingMetadata: Boolean
        get() = scrapedGenre.isNullOrBlank() ||
                scrapedReleaseDate.isNullOrBlank() ||
                scrapedPublisher.isNullOrBlank() ||
                scrapedDeveloper.isNullOrBlank() ||
                scrapedDescription.isNullOrBlank()
}
