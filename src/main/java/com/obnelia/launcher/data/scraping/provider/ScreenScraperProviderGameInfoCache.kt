/*
 * An access-ordered map that evicts its least recently used game once it holds more than 100
 * games.
 */
package com.obnelia.launcher.data.scraping.provider

internal class GameInfoCache : LinkedHashMap<String, ScreenScraperProvider.CachedGameInfo>(100, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ScreenScraperProvider.CachedGameInfo>?): Boolean = size > 100
}
