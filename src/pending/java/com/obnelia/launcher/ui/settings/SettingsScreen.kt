/*
 * Builds the settings screen: it collects the view model's state and scrape progress flows, lays
 * the settings content over a black full-screen box, and hosts the modal dialogs on top of it.
 * Each dialog is driven by a remembered nullable request; a non-null request composes its dialog,
 * and dismissing or confirming sets it back to null before any model call runs. Picking a ROM root
 * prepares its removal details in a coroutine tied to this composition. A change in the status
 * text can trigger the favorites callback.
 */
package com.obnelia.launcher.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.AndroidAppSelectionRequest
import com.obnelia.launcher.ui.home.ConfirmationDialogRequest
import com.obnelia.launcher.ui.home.OverlayConfigRequest
import com.obnelia.launcher.ui.home.scraping.ScrapeDialogRequest
import com.obnelia.launcher.ui.home.settings.RomRootItem
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(
    model: SettingsViewModel,
    onAddRomDirectory: () -> Unit,
    releaseUpdateState: ReleaseUpdateState,
    onCheckForUpdates: () -> Unit,
    onFavoritesChanged: () -> Unit,
    onInstallUpdate: () -> Unit,
) {
    // collectAsState makes the screen recompose on every new state emission, and the effect and
    // dialog checks below read from it.
    val state by model.state.collectAsState()
    val scrapeProgress by model.scrapeProgress.collectAsState()
    var romRootRemovalState by remember { mutableStateOf(RomRootRemovalState()) }
    var showRomRootRemovalDialog by remember { mutableStateOf(false) }
    var androidAppSelectionRequest by remember { mutableStateOf<AndroidAppSelectionRequest?>(null) }
    var scrapeDialogRequest by remember { mutableStateOf<ScrapeDialogRequest?>(null) }
    var confirmationDialogRequest by remember { mutableStateOf<ConfirmationDialogRequest?>(null) }
    var overlayConfigRequest by remember { mutableStateOf<OverlayConfigRequest?>(null) }

    // The scope is cancelled when this composable leaves the composition, so a pending removal
    // preparation is dropped rather than writing state afterwards.
    val coroutineScope = androidx.compose.runtime.rememberCoroutineScope()

    // Loads the removal details for the chosen ROM root, then shows the removal dialog.
    val requestRomRootRemoval: (RomRootItem) -> Unit = remember(model, coroutineScope) {
        { root ->
            coroutineScope.launch {
                // The details are assigned before the flag is raised, so anything reading the flag
                // already sees the prepared state for this root.
                romRootRemovalState = model.prepareRomRootRemoval(root)
                showRomRootRemovalDialog = true
            }
        }
    }

    var showRomRootsSection by remember { mutableStateOf(false) }
    var showScraperSection by remember { mutableStateOf(false) }
    var showOverlaySection by remember { mutableStateOf(false) }
    var showAndroidAppsSection by remember { mutableStateOf(false) }
    var showAboutSection by remember { mutableStateOf(false) }
    var showDebugSection by remember { mutableStateOf(false) }

    // Restarts only when the status value changes, so the same status text reported twice calls
    // the callback once; a null status compares to false and does nothing.
    LaunchedEffect(state.status) {
        // Case-insensitive substring match, so a status such as "ROM root Removed" counts, while
        // any text without that word is ignored.
        if (state.status?.contains("removed", ignoreCase = true) == true) {
            onFavoritesChanged()
        }
    }


    SettingsScreenBackgroundEffect(scrapeProgress = scrapeProgress)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
        ) {
            SettingsScreenContent(
                state = state,
                onAddRomDirectory = onAddRomDirectory,
                onSelectRomRoot = requestRomRootRemoval,
                releaseUpdateState = releaseUpdateState,
                onCheckForUpdates = onCheckForUpdates,
                onInstallUpdate = onInstallUpdate,
                model = model,
            )
        }

        // Both the request and a save directory URI must be present; with no save directory, a
        // pending request stays set but shows no dialog.
        if (androidAppSelectionRequest != null && state.saveDirUri != null) {
            AndroidAppSelectionDialog(
                request = androidAppSelectionRequest!!,
                persistedPackages = state.persistedAndroidAppPackages,
                onDismiss = { androidAppSelectionRequest = null },
                onConfirm = { selectedApps ->
                    androidAppSelectionRequest = null
                    model.addPersistedAndroidApps(selectedApps)
                },
            )
        }

        // The dialog is composed after the content column, so in the Box it sits above the
        // settings content.
        if (confirmationDialogRequest != null) {
            AlertDialog(
                onDismissRequest = { confirmationDialogRequest = null },
                confirmButton = {
                    TextButton(
                        onClick = {
                            val request = confirmationDialogRequest
                            confirmationDialogRequest = null
                            request?.onConfirm()
                        }
                    ) {
                        // These reads depend on the outer check, since this content is composed
                        // only while a request is set.
                        Text(
                            text = confirmationDialogRequest!!.confirmText,
                            color = confirmationDialogRequest!!.confirmColor,
                        )
                    }
                },
                dismissButton = {
                    TextButton(onClick = { confirmationDialogRequest = null }) {
                        Text(text = stringResource(id = R.string.settings_cancel_button))
                    }
                },
                title = {
                    Text(
                        text = confirmationDialogRequest!!.title,
                        color = Color(0xFFF8E6A0),
                    )
                },
                text = {
                    Text(
                        text = confirmationDialogRequest!!.message,
                        color = Color(0xCCFFFFFF),
                        fontSize = 13.sp,
                    )
                },
                containerColor = Color.Black,
                titleContentColor = Color(0xFFF8E6A0),
                textContentColor = Color(0xCCFFFFFF),
            )
        }

        // Same pattern as the other dialogs: the request is cleared first, then the chosen config
        // is passed to the model.
        if (overlayConfigRequest != null) {
            OverlayConfigDialog(
                request = overlayConfigRequest!!,
                onDismiss = { overlayConfigRequest = null },
                onSave = { config ->
                    overlayConfigRequest = null
                    model.updateOverlayConfig(config)
                },
            )
        }
    }
}
