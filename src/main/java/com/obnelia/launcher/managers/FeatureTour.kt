/*
 * Builds the list of tour cards and computes each navigation step as a pure function of the
 * current index, the event and the card count.
 */
package com.obnelia.launcher.managers

/**
 * WebUpload is appended as the last card only when the browsing summary is Empty.
 */
fun buildFeatureTourCards(summary: InitialLibrarySummary?): List<FeatureTourCard> {
    val browsingSummary = selectBrowsingStyleSummary(summary)
    return if (browsingSummary is BrowsingStyleSummary.Empty) {
        FeatureTourCard.BASE + FeatureTourCard.WebUpload
    } else {
        FeatureTourCard.BASE
    }
}

fun reduceFeatureTourStep(
    currentIndex: Int,
    event: FeatureTourNavEvent,
    cardCount: Int
): FeatureTourNavResult {
    // An empty tour finishes on any event.
    if (cardCount <= 0) return FeatureTourNavResult.Finish

    // Clamps out-of-range indexes: with 7 cards, index 9 becomes 6, so Next then gives Finish.
    val safeIndex = currentIndex.coerceIn(0, cardCount - 1)
    return when (event) {
        // Previous on the first card stays at index 0.
        FeatureTourNavEvent.Previous -> FeatureTourNavResult.Move((safeIndex - 1).coerceAtLeast(0))
        FeatureTourNavEvent.Next -> {
            if (safeIndex >= cardCount - 1) FeatureTourNavResult.Finish
            else FeatureTourNavResult.Move(safeIndex + 1)
        }
        FeatureTourNavEvent.Skip -> FeatureTourNavResult.Finish
    }
}
