/*
 * Wraps ScraperSetupContent in a composable lambda that a host window calls with its own dismiss
 * action. Every argument is captured when the lambda is built. The host's requestDismiss becomes
 * onSkip, so skipping scraper setup closes the host.
 */
package com.obnelia.launcher.ui.setup

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester

import com.obnelia.launcher.managers.ScraperSetupStep

/**
 * Rebuild the lambda with fresh values whenever step, validation or error state changes, because
 * the captured copies never update on their own.
 */
@Suppress("FunctionName")
fun ScraperSetupContentLambda(
    step: ScraperSetupStep,
    hasExistingScreenScraperCreds: Boolean,
    hasExistingSteamGridDbKey: Boolean,
    screenScraperValidating: Boolean,
    screenScraperError: String?,
    onNext: () -> Unit,
    onBack: () -> Unit,
    onScreenScraperLogin: (String, String) -> Unit,
    onSteamGridDbSave: (String) -> Unit,
    onStartScraping: () -> Unit,
    stepFocusRequester: FocusRequester,
): @Composable (requestDismiss: () -> Unit) -> Unit = { requestDismiss ->
    ScraperSetupContent(
        step = step,
        hasExistingScreenScraperCreds = hasExistingScreenScraperCreds,
        hasExistingSteamGridDbKey = hasExistingSteamGridDbKey,
        screenScraperValidating = screenScraperValidating,
        screenScraperError = screenScraperError,
        onNext = onNext,
        onBack = onBack,
        onScreenScraperLogin = onScreenScraperLogin,
        onSteamGridDbSave = onSteamGridDbSave,
        onStartScraping = onStartScraping,
        onSkip = requestDismiss,
        stepFocusRequester = stepFocusRequester,
    )
}
