@file:JvmName("SlideShadowPlacementKt")

package com.obnelia.launcher.ui.home.slidelayout

/** Where a layout's shadow lands, given whether its card paints artwork to shade. */
fun slideShadowPlacement(shadow: SlideScrim?, cardPaintsArtwork: Boolean): SlideShadowPlacement =
    when {
        // A null scrim means no shadow even when the card paints artwork.
        shadow == null -> SlideShadowPlacement.None
        cardPaintsArtwork -> SlideShadowPlacement.InsideCard
        else -> SlideShadowPlacement.WholeWindow
    }

/** [layout] with its scrim kept only when the card paints artwork. */
fun slideLayoutForCard(layout: ResolvedSlideLayout, cardPaintsArtwork: Boolean): ResolvedSlideLayout =
    when (slideShadowPlacement(layout.scrim, cardPaintsArtwork)) {
        // Only InsideCard keeps the scrim on the card. For WholeWindow the window layer paints it,
        // so the card's copy drops it.
        SlideShadowPlacement.InsideCard -> layout
        SlideShadowPlacement.WholeWindow,
        SlideShadowPlacement.None -> layout.copy(scrim = null)
    }

/** Whether the slide's card will actually paint a background: its toggle is on and one is set. */
fun cardPaintsArtwork(showBackground: Boolean, backgroundUri: String?): Boolean =
    showBackground && backgroundUri != null
