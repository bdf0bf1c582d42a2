package com.obnelia.launcher.data.scraping.provider

/**
 * Interface for cover art providers that can search for games and retrieve cover images.
 */
interface CoverArtProvider {

    /** Unique identifier for this provider. */
    val providerId: String

    /** Human-readable name for this provider. */
    val providerName: String

    /** Whether this provider is configured and ready to use. */
    fun isConfigured(): Boolean

    /** Search for games by name. */
    suspend fun searchGame(query: String): List<GameSearchResult>

    /** Resolve the best match for a scanned ROM. */
    suspend fun findGame(context: RomSearchContext): GameSearchResult?

    /** Get cover images for a game. */
    suspend fun getImages(gameId: String, aspectRatio: Float? = null): List<CoverImage>

    /** Supported aspect ratios for this provider. */
    val supportedAspectRatios: List<Float>

    /**
     * Get text metadata for a game (description, release date, developer, publisher, genre).
     * Returns null by default.
     */
    suspend fun getMetadata(gameId: String): ScrapedMetadata? = null

    /** Whether this provider supports text metadata retrieval. */
    val supportsMetadata: Boolean get() = false
}
