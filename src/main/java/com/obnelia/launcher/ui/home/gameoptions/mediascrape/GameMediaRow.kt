/*
 * Groups one provider's candidates under a single category. isPending defaults to false.
 */
package com.obnelia.launcher.ui.home.gameoptions.mediascrape

data class GameMediaRow(
    val category: GameMediaRowCategory,
    val providerId: String,
    val providerName: String,
    val items: List<GameMediaCandidate>,
    val isPending: Boolean = false,
)
