/*
 * Supplies a ViewModel factory by returning the activity's default ViewModel provider factory
 * whenever it is invoked.
 */
package com.obnelia.launcher

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class SecondaryDisplayViewModelFactoryProducer(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory =
        activity.defaultViewModelProviderFactory
}
