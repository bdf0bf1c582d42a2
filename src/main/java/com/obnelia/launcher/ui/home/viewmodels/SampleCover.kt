package com.obnelia.launcher.ui.home.viewmodels

/**
 * The Appearance row's sample cover: always the given [sampleCover], whatever
 * overlay is asked about.
 */
@Suppress("UNUSED_PARAMETER")
internal suspend fun GameOptionsViewModel.sampleCover(
    overlayId: String,
    sampleCover: String?
): String? = sampleCover
