package com.obnelia.launcher.ui.home.browse

/**
 * Cancellable handle to an in-flight async warm. [isFinished] reports
 * whether the warm has completed.
 */
internal interface BrowseWarmHandle {
    fun cancel()
    /**
     * A cancelled warm and a completed one are told apart by nothing in this interface.
     */
    val isFinished: Boolean
}
