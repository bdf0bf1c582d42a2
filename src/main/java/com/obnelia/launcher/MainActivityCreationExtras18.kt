/*
 * Gives the creation extras for a view model lookup, as a function object.
 */
package com.obnelia.launcher

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class MainActivityCreationExtras18(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // With no producer, the activity's default extras are used, read again on each call.
        return extrasProducer?.invoke()
            ?: activity.defaultViewModelCreationExtras
    }
}
