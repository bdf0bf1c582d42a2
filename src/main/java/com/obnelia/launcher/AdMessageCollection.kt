/*
 * Feeds the settings view model's ad messages into an AdMessageCollector and suspends for as long
 * as that collection runs.
 */
package com.obnelia.launcher

internal class AdMessageCollection(
    private val activity: SecondaryDisplayActivity,
) {
    suspend fun collectAdMessages() {
        activity.settingsViewModel.adMessages.collect(AdMessageCollector(activity))
    }
}
