package com.obnelia.launcher.ui.home.viewmodels

/**
 * Delivers the resolved start arguments to the callback.
 */
internal class HomeViewModelGetCustomPlatformAmStartArguments11(val callback: Function1<String, Unit>, val args: String) {
    suspend operator fun invoke() {
        // Runs the callback on whichever coroutine context invokes this.
        callback.invoke(args)
    }
}
