package com.obnelia.launcher.ui.designsystem.adaptive

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Container-width thresholds for adaptive composables. Tune a threshold to adjust a single site
 * without rewriting call sites.
 */
object ContainerWidthDefaults {
    /** Width threshold for the wall achievements columns. */
    val WallAchievementsColumns: Dp = 360.dp

    /** Width threshold for the carousel information columns. */
    val CarouselInformationColumns: Dp = 480.dp

    /** Width below which the search hints/footer are squeezed. */
    val SearchHintFooterSqueezed: Dp = 500.dp

    /** Width below which the theme hints/footer are squeezed. */
    val ThemeHintFooterSqueezed: Dp = 520.dp

    /** Width below which the game options header is squeezed. */
    val GameOptionsHeaderSqueezed: Dp = 480.dp

    /** Quick options switch from one column to two columns at this width. */
    val QuickOptionsTwoColumns: Dp = 540.dp

    /** Width below which the quick options hints/footer are squeezed. */
    val QuickOptionsHintFooterSqueezed: Dp = 560.dp

    /** Width below which the quick options hints/footer are tight. */
    val QuickOptionsHintFooterTight: Dp = 380.dp
}
