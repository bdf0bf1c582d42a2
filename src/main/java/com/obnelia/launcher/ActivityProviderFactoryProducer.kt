package com.obnelia.launcher

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Mirrors the `producer` lambda from [ComponentActivity]'s `by viewModels()` delegate.
 */
internal class ActivityProviderFactoryProducer(
    private val activity: ComponentActivity,
) : () -> ViewModelProvider.Factory {
    /**
     * Looked up on every call, so the activity must already be created when this runs.
     */
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
