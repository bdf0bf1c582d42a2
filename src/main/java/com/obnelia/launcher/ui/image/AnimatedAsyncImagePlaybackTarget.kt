/*
 * Receives the start and stop calls made by AnimatedAsyncImagePlaybackController.
 */
package com.obnelia.launcher.ui.image

internal interface AnimatedAsyncImagePlaybackTarget {
    fun start()
    fun stop()
}
