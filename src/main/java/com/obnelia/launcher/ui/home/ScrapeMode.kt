package com.obnelia.launcher.ui.home

/**
 * What a scrape run started from the scrape dialog covers. [MISSING_ONLY] fetches media only for
 * games that lack it and starts at once; [RESCRAPE_ALL] overwrites existing media for every game
 * and therefore asks for a second confirmation first.
 */
enum class ScrapeMode {
    MISSING_ONLY,
    RESCRAPE_ALL,
}
