/*
 * Lists the platform aspect-ratio choices as a fixed, ordered list, each pairing two string
 * resource ids with a float ratio.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.R

val platformAspectRatioOptions: List<PlatformAspectRatioOption> = listOf(
    // aspectRatio stores width/height, so a 2:3 portrait frame is 0.666f.
    PlatformAspectRatioOption(R.string.aspect_ratio_2_3, R.string.aspect_ratio_short_2_3, 2f / 3f),
    PlatformAspectRatioOption(R.string.aspect_ratio_4_3, R.string.aspect_ratio_short_4_3, 4f / 3f),
    PlatformAspectRatioOption(R.string.aspect_ratio_1_1, R.string.aspect_ratio_short_1_1, 1f),
    PlatformAspectRatioOption(R.string.aspect_ratio_3_4, R.string.aspect_ratio_short_3_4, 3f / 4f),
    PlatformAspectRatioOption(R.string.aspect_ratio_8_7, R.string.aspect_ratio_short_8_7, 8f / 7f),
    PlatformAspectRatioOption(R.string.aspect_ratio_3_5, R.string.aspect_ratio_short_3_5, 3f / 5f),
    PlatformAspectRatioOption(R.string.aspect_ratio_16_9, R.string.aspect_ratio_short_16_9, 16f / 9f),
)
