package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obnelia.launcher.ui.home.settings.SettingsModal
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

// The ThemesDialog composable wires the theme hub view model, the import launcher and the detail selection.
@Composable
private fun ThemesDialog(
    onDismiss: () -> Unit,
    onSettingsClick: () -> Unit,
    model: ThemeHubViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    // Collection pauses while the lifecycle is below STARTED.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val tabButtons by model.tabNavigationButtons.collectAsStateWithLifecycle()
    // Plain remember, so this and detailThemeId reset on configuration change, unlike
    // showSettings, which rememberSaveable restores.
    val pendingThemeId = remember { mutableStateOf<String?>(null) }
    val detailThemeId = remember { mutableStateOf<String?>(null) }
    val launcher = rememberThemeImportLauncher(context, model::importFromFolder)

    // Keyed on Unit, so the catalog refreshes once each time the dialog enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        model.refreshCatalog()
    }

    // Clear the detail selection once its theme is no longer in the library.
    LaunchedEffect(uiState.libraryItems, detailThemeId.value) {
        // Reruns when either the library list or the selected id changes; a null selection needs
        // no check.
        val id = detailThemeId.value
        if (id != null && uiState.libraryItems.none { it.id == id }) {
            detailThemeId.value = null
        }
    }

    val showSettings = rememberSaveable { mutableStateOf(false) }
    SettingsModal(
        content = {
            ThemesDialogContent(
                model,
                onDismiss,
                launcher,
                showSettings,
                onSettingsClick,
                uiState,
                tabButtons,
                pendingThemeId,
                detailThemeId,
            )
        },
    )
}
