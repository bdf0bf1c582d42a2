package com.obnelia.launcher

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/** Factory producer for the second activity view model delegate. */
internal class SecondaryProviderFactoryProducer(
    private val activity: ComponentActivity,
) : () -> ViewModelProvider.Factory {
    /**
     * Same factory as the primary delegate; both resolve from this activity.
     */
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
