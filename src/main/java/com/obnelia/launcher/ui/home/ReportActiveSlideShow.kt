/*
 * Reports whether the slide shows a last-played card, but only for the active slide; an inactive
 * slide reports nothing.
 */
package com.obnelia.launcher.ui.home

import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.reportActiveSlideShow(
    isActive: Boolean,
    onActiveSlideShowsLastPlayed: (Boolean) -> Unit,
    showsLastPlayedCard: Boolean,
) {
    if (!isActive) return
    onActiveSlideShowsLastPlayed(showsLastPlayedCard)
}
