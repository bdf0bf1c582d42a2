package com.obnelia.launcher.ui.home.scraping

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.viewmodels.PlatformScrapeInfo

/**
 * Classe qui produit un texte court pour le compteur global "Toutes les plateformes".
 */
object AllPlatformsCountLabel {
    /**
     * Construit le libelle compact pour toutes les plateformes.
     */
    @Composable
    operator fun invoke(info: PlatformScrapeInfo): String {
        // totalGames fills the only format argument, so the all-games resource must declare a
        // single integer placeholder.
        return stringResource(
            R.string.scraping_dialog_all_games_count_short,
            info.totalGames,
        )
    }
}
