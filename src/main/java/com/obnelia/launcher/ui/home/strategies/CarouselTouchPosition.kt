package com.obnelia.launcher.ui.home.strategies

/** The carousel's live content position in pages (the page plus its offset), held inside the list. */
internal fun carouselTouchPosition(currentPage: Int, offsetFraction: Float, lastIndex: Int): Float? {
    if (lastIndex < 0) return null
    return (currentPage + offsetFraction).coerceIn(0f, lastIndex.toFloat())
}
