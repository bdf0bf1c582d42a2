/*
 * Gives back the activity's view model store whenever this function object is called.
 */
package com.obnelia.launcher

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class SecondaryViewModelStoreProducer(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
