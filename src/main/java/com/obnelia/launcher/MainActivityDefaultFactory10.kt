/*
 * Gives the activity's default ViewModelProvider.Factory as a function object, read from the
 * activity on each call.
 */
package com.obnelia.launcher

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class MainActivityDefaultFactory10(
    private val activity: ComponentActivity,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
