package com.obnelia.launcher.ui.image

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

class ImageLoadRecovery {
    var attempt = 0
    var failed = false
    var epoch by mutableIntStateOf(0)
    var requestRevision by mutableIntStateOf(0)

    /**
     * Every reset bumps epoch. requestRevision changes only after a failure, which forces a new
     * request.
     */
    fun reset() {
        attempt = 0
        epoch += 1
        if (failed) {
            requestRevision += 1
        }
    }
}
