/*
 * Returns the supplied producer's creation extras on each call, or the activity's default
 * ViewModel creation extras when no producer is supplied.
 */
package com.obnelia.launcher

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class SecondaryDisplayOtherCreationExtrasProducer(
    private val producer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {

    override fun invoke(): CreationExtras =
        producer?.invoke() ?: activity.defaultViewModelCreationExtras
}
