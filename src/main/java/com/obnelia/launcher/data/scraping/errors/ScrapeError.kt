/*
 * Sealed root shared by FileAccessError and MediaSaveError, so a when over ScrapeError can be
 * exhaustive.
 */
package com.obnelia.launcher.data.scraping.errors

sealed interface ScrapeError
