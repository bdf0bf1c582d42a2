/*
 * Pairs one provider's id and display name with its fetch status.
 */
package com.obnelia.launcher.ui.home.gameoptions.mediascrape

data class GameMediaProviderFetch(
    val providerId: String,
    val providerName: String,
    val status: GameMediaProviderStatus,
)
