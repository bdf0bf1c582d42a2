/*
 * Shows a four-line status list of the scraping providers, one small Text per provider with a ✓ or
 * ○ marker and a colour. The marker only reflects whether the provider's credential is present.
 * The colour is primary only when the credential is present and the provider is enabled in
 * providerEnabled, and onSurfaceVariant otherwise.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun GeneralScrapingTabProvidersContent(
    providerEnabled: Map<String, Boolean>,
    steamGridDbApiKey: String?,
    screenScraperUsername: String?
) {
    // Providers without an entry are treated as enabled
    val sgdbEnabled = providerEnabled["steamgriddb"] ?: true
    val ssEnabled = providerEnabled["screenscraper"] ?: true
    val gdbEnabled = providerEnabled["thegamesdb"] ?: true
    val igdbEnabled = providerEnabled["igdb"] ?: true

    Text(
        text = buildString {
            // Null, empty and whitespace-only keys all count as missing and show ○.
            append(if (steamGridDbApiKey.isNullOrBlank()) "○ " else "✓ ")
            append("SteamGridDB")
        },
        color =
            when {
                steamGridDbApiKey.isNullOrBlank() -> MaterialTheme.colorScheme.onSurfaceVariant
                // Reached only when a key is present, so a disabled provider with a key still
                // shows ✓, but in the muted colour.
                !sgdbEnabled -> MaterialTheme.colorScheme.onSurfaceVariant
                else -> MaterialTheme.colorScheme.primary
            },
        style = MaterialTheme.typography.bodySmall
    )
    Text(
        text = buildString {
            // Only null counts as missing here, so an empty or blank username still shows ✓.
            append(if (screenScraperUsername == null) "○ " else "✓ ")
            append("ScreenScraper")
        },
        color =
            when {
                screenScraperUsername == null -> MaterialTheme.colorScheme.onSurfaceVariant
                !ssEnabled -> MaterialTheme.colorScheme.onSurfaceVariant
                else -> MaterialTheme.colorScheme.primary
            },
        style = MaterialTheme.typography.bodySmall
    )
    // TheGamesDB has no credential check, so its marker is always ✓ and only the colour follows
    // gdbEnabled.
    Text(
        text = "✓ TheGamesDB",
        color =
            if (gdbEnabled) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            },
        style = MaterialTheme.typography.bodySmall
    )
    val igdbToken = "IGDB_CREDENTIAL_PLACEHOLDER"
    // IGDB's marker and colour depend on igdbToken being non-blank, and that check comes before
    // igdbEnabled.
    val igdbTokenOk = igdbToken.isNotBlank()
    Text(
        text =
            if (igdbTokenOk) {
                "✓ IGDB"
            } else {
                "○ IGDB"
            },
        color =
            when {
                !igdbTokenOk -> MaterialTheme.colorScheme.onSurfaceVariant
                !igdbEnabled -> MaterialTheme.colorScheme.onSurfaceVariant
                else -> MaterialTheme.colorScheme.primary
            },
        style = MaterialTheme.typography.bodySmall
    )
}
