/*
 * Scraper setup steps, declared in order from Intro to ReadyToScrape.
 */
package com.obnelia.launcher.managers

enum class ScraperSetupStep {
    Intro,
    ScreenScraperLogin,
    SteamGridDbKey,
    ReadyToScrape
}
