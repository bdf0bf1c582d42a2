/*
 * Lets a Compose DisposableEffect return an object that unregisters the given broadcast receiver
 * from its context when the effect is disposed.
 */
package com.obnelia.launcher.ui

import android.content.BroadcastReceiver
import android.content.Context

import androidx.compose.runtime.DisposableEffectResult

class UnregisterReceiverOnDispose(
    private val context: Context,
    private val receiver: BroadcastReceiver,
) : DisposableEffectResult {
    override fun dispose() {
        context.unregisterReceiver(receiver)
    }
}
