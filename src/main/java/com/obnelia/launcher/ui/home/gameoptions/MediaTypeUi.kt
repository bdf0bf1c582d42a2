package com.obnelia.launcher.ui.home.gameoptions

import androidx.annotation.StringRes

/** Per-media-type labels and layout resources. */
data class MediaTypeUi(
    @StringRes val deleteTitleRes: Int,
    @StringRes val deleteMessageRes: Int,
    @StringRes val countRes: Int,
    val aspectRatioRes: Int,
)
