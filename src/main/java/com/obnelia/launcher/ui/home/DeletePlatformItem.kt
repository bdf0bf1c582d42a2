package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obnelia.launcher.audio.SoundManager

/**
 * Destructive "Delete platform" item of the platform settings list, wrapped in a
 * [PlatformCard].
 */
@Composable
fun LazyItemScope.DeletePlatformItem(
    performDelete: () -> Unit,
    soundManager: SoundManager,
) {
    // This item adds only the card. What deleting does comes entirely from performDelete.
    PlatformCard {
        DeletePlatformCardContent(
            performDelete = performDelete,
            soundManager = soundManager,
        )
    }
}
