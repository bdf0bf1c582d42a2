/*
 * Exposes resolveScrapeErrorMessage as a function value of type (Throwable, Int) -> String.
 */
package com.obnelia.launcher.ui.home.viewmodels

private fun GameOptionsViewModel.scrapeErrorMessageFunction(): (Throwable, Int) -> String = ::resolveScrapeErrorMessage
