/*
 * Turns each ad user message from a flow into a long toast, picking the string resource that
 * matches the message case.
 */
package com.obnelia.launcher.ui

import android.content.Context
import android.widget.Toast
import com.obnelia.launcher.R
import com.obnelia.launcher.managers.ads.AdUserMessage
import kotlinx.coroutines.flow.FlowCollector

internal class AdMessageCollector(private val context: Context) : FlowCollector<AdUserMessage> {
    override suspend fun emit(value: AdUserMessage) {
        val messageRes = when (value) {
            AdUserMessage.ConsentDeclined -> R.string.ad_message_consent_declined
            AdUserMessage.Unavailable -> R.string.ad_message_unavailable
        }
        // The resource is resolved to text through the given context before the toast is shown.
        Toast.makeText(context, context.getString(messageRes), Toast.LENGTH_LONG).show()
    }
}
