/*
 * Wraps one provider's game lookup for a ROM search context as a callable object, returning null
 * when the provider finds no match.
 */
package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.scraping.provider.CoverArtProvider
import com.obnelia.launcher.data.scraping.provider.GameSearchResult
import com.obnelia.launcher.data.scraping.provider.RomSearchContext

internal class GameSearchLookup(
    private val provider: CoverArtProvider,
    private val searchContext: RomSearchContext,
) {
    suspend operator fun invoke(): GameSearchResult? = provider.findGame(searchContext)
}
