package com.obnelia.launcher.ui.home.panemedia

/** Whether the pane slot holds a live player, armed with a monotonic epoch. */
internal data class PaneVideoMountArming(val epoch: Int, val mounted: Boolean) {
    companion object {
        /**
         * Epoch 0 marks the first arming, which gets the takeover delay rather than the remount
         * delay.
         */
        val Initial = PaneVideoMountArming(epoch = 0, mounted = false)
    }
}
