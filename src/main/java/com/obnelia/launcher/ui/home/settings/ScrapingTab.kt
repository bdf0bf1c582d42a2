package com.obnelia.launcher.ui.home.settings

/** Top-level scraping settings sections. */
enum class ScrapingTab { GENERAL, PROVIDERS, OVERRIDES }
