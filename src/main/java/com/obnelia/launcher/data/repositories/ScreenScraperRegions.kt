/*
 * Defines the region codes used with ScreenScraper data, a default order to try them in, and
 * readable names. Codes not listed here are shown uppercased, for example "br" becomes "BR".
 */
package com.obnelia.launcher.data.repositories

object ScreenScraperRegions {
    const val US = "us"
    const val EU = "eu"
    const val WORLD = "wor"
    const val JAPAN = "jp"
    const val FRANCE = "fr"
    const val GERMANY = "de"
    const val SPAIN = "ss"
    const val KOREA = "kr"

    val ALL_REGIONS = listOf(US, EU, WORLD, JAPAN, FRANCE, GERMANY, SPAIN, KOREA)

    /**
     * Holds the same regions in the same order as ALL_REGIONS, with US tried first and KOREA last.
     */
    val DEFAULT_PRIORITY = listOf(US, EU, WORLD, JAPAN, FRANCE, GERMANY, SPAIN, KOREA)

    fun getDisplayName(region: String): String = when(region) {
        US -> "United States"
        EU -> "Europe"
        WORLD -> "World"
        JAPAN -> "Japan"
        FRANCE -> "France"
        GERMANY -> "Germany"
        SPAIN -> "Spain"
        KOREA -> "Korea"
        else -> region.uppercase()
    }
}
