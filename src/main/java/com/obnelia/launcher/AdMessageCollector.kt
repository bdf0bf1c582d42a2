/*
 * Shows each ad user message as a long toast on the activity, after mapping the message kind to
 * its string resource.
 */
package com.obnelia.launcher

import android.widget.Toast
import com.obnelia.launcher.managers.ads.AdUserMessage
import kotlinx.coroutines.flow.FlowCollector

internal class AdMessageCollector(
    private val activity: SecondaryDisplayActivity,
) : FlowCollector<AdUserMessage> {
    override suspend fun emit(value: AdUserMessage) {
        // This when has no else branch, so any new message kind must get its own branch here.
        val msgRes = when (value) {
            AdUserMessage.ConsentDeclined -> R.string.ad_message_consent_declined
            AdUserMessage.Unavailable -> R.string.ad_message_unavailable
        }
        Toast.makeText(
            activity,
            activity.getString(msgRes),
            Toast.LENGTH_LONG,
        ).show()
    }
}
