package com.obnelia.launcher.ui.home.scraping

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.viewmodels.PlatformScrapeInfo

/**
 * Classe qui produit un texte court pour le compteur d'une plateforme.
 */
object PlatformCountLabel {
    /**
     * Construit le libelle compact pour une plateforme.
     */
    @Composable
    operator fun invoke(info: PlatformScrapeInfo): String {
        // This uses the same count field as the all-platforms label with a different resource,
        // which also needs one integer placeholder.
        return stringResource(
            R.string.scraping_dialog_games_count_short,
            info.totalGames,
        )
    }
}
