/*
 * Shows every string emitted by a flow as a long toast, using the given context.
 */
package com.obnelia.launcher.ui

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

internal class ToastMessageCollector(private val context: Context) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        Toast.makeText(context, value, Toast.LENGTH_LONG).show()
    }
}
