/*
 * Places the export and import controls into a platform card as one item of a lazy list.
 */
package com.obnelia.launcher.ui.home

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails

/**
 * Export & import item of the platform settings list, wrapped in a [PlatformCard].
 */
@Composable
fun LazyItemScope.ExportPlatformItem(
    context: Context,
    platformWithDetails: PlatformWithDetails,
    soundManager: SoundManager,
) {
    PlatformCard {
        // Called inside PlatformCard's content lambda, which must supply the ColumnScope receiver
        // that this content function extends.
        ExportPlatformCardContent(
            context = context,
            platformWithDetails = platformWithDetails,
            soundManager = soundManager,
        )
    }
}
