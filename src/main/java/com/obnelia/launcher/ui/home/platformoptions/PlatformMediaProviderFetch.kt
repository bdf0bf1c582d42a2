/*
 * Pairs a provider's id and display name with its fetch status.
 */
package com.obnelia.launcher.ui.home.platformoptions

data class PlatformMediaProviderFetch(
    val providerId: String,
    val providerName: String,
    val status: PlatformMediaProviderStatus,
)
