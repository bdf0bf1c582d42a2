/*
 * Shows the scraper settings overlay: a scrollable panel with an account section, a region
 * priority section and a close button, plus a separate login dialog composed alongside it while
 * the local showLoginForm flag is true. Every change is reported to the caller through callbacks;
 * the dialog keeps no copy of the username or region order, so what it shows only changes when the
 * caller recomposes it with new values. One focus requester is shared by the overlay's default
 * focus and whichever account button is shown. When the login dialog closes, focus is moved back
 * to that button.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.components.cancelControllerPrompt
import com.obnelia.launcher.ui.designsystem.style.LauncherSettingsSurface
import com.obnelia.launcher.ui.designsystem.style.SettingsSurfaceRole
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import com.obnelia.launcher.ui.overlay.overlayPanelWidth

/**
 * Passed to overlayPanelWidth as the share of available width, with the large-panel max width
 * resource as the upper bound.
 */
private const val DIALOG_WIDTH_FRACTION = 0.85f
/**
 * Share of the screen height used as the panel's height cap; the column scrolls when content
 * exceeds it.
 */
private const val DIALOG_MAX_HEIGHT_FRACTION = 0.9f
/**
 * Number of frames awaited after the login dialog closes before focus is requested again.
 */
private const val LOGIN_REFOCUS_SETTLE_FRAMES = 3

/**
 * Dialog for managing ScreenScraper account and region priority settings.
 *
 * @param username Current ScreenScraper username, or null if not logged in.
 * @param regionPriority Current region priority order.
 * @param onDismiss Called to dismiss the dialog.
 * @param onLogin Called with (username, password) when login is requested.
 * @param onLogout Called to logout.
 * @param onSetRegionPriority Called with the new region priority order.
 * @param validateCredentials Called with (username, password) to validate credentials.
 */
@Composable
fun ScreenScraperSettingsDialog(
    username: String?,
    regionPriority: List<String>,
    onDismiss: () -> Unit,
    onLogin: (String, String) -> Unit,
    onLogout: () -> Unit,
    onSetRegionPriority: (List<String>) -> Unit,
    validateCredentials: suspend (String, String) -> Boolean,
    soundManager: SoundManager,
) {
    // Set true only by the login button, and set false by the login dialog's dismiss or after a
    // login is forwarded; it drives both the login dialog and the refocus effect.
    var showLoginForm by remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()

    // screenHeightDp is an Int in dp units, so the product below is already in dp.
    val screenHeight = LocalConfiguration.current.screenHeightDp
    // Either the logout or the login button takes this requester, never both, because they sit in
    // opposite branches of the username check; the overlay shell also uses it as its default focus
    // target.
    val gamepadOverlayFirstFocusRequester = remember { FocusRequester() }

    // Cancel prompt shown on the Close button.
    val cancelBindings = cancelControllerPrompt()

    // For example, a 720 dp tall screen gives 720 × 0.9 = 648 dp as the maximum panel height.
    val maxHeight = (screenHeight * DIALOG_MAX_HEIGHT_FRACTION).dp
    val roundCorner = dimensionResource(R.dimen.settings_modal_section_corner_radius)
    val sectionShape = RoundedCornerShape(roundCorner)

    // Re-focus the account action once the login dialog closes. Tracking whether the
    // login dialog was open keeps the initial composition from grabbing focus; a few
    // frames are awaited before focusing.
    val wasLoginOpen = remember { mutableStateOf(false) }
    // Restarts each time showLoginForm flips. On the first run the flag is false and wasLoginOpen
    // is false, so nothing happens and the shell's own default focus stands.
    LaunchedEffect(showLoginForm) {
        if (showLoginForm) {
            // Remembered so that only a true-to-false transition triggers the refocus below.
            wasLoginOpen.value = true
        } else if (wasLoginOpen.value) {
            // Cleared first so a later composition with the flag still false does not refocus
            // again.
            wasLoginOpen.value = false
            // Gives the login dialog time to leave composition and the account section time to
            // recompose, for instance swapping to the logout button, before the requester is used.
            repeat(LOGIN_REFOCUS_SETTLE_FRAMES) { withFrameNanos { } }
            // Targets whichever account button currently holds the shared requester.
            gamepadOverlayFirstFocusRequester.safeRequestFocus()
        }
    }

    // The content lambda receives requestDismiss from the shell; the Close button uses it instead
    // of calling onDismiss directly, so closing runs through the shell.
    GamepadOverlayShell(
        onDismiss = onDismiss,
        defaultFocusRequester = gamepadOverlayFirstFocusRequester,
        animation = OverlayAnimation.CenterScale(),
        modifier =
            Modifier
                .overlayPanelWidth(
                    fraction = DIALOG_WIDTH_FRACTION,
                    maxWidth = dimensionResource(R.dimen.overlay_window_large_panel_max_width),
                ).heightIn(max = maxHeight),
        cornerRadius = dimensionResource(R.dimen.app_drawer_dialog_corner_radius),
        tonalElevation = dimensionResource(R.dimen.app_drawer_dialog_tonal_elevation),
    ) { requestDismiss ->
    Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(dimensionResource(R.dimen.app_drawer_dialog_padding))
                    .verticalScroll(scrollState),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.app_drawer_dialog_spacing)),
            horizontalAlignment = Alignment.Start,
        ) {
        Text(
            text = stringResource(R.string.screenscraper_settings_title),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onSurface,
        )

        // ── Account Status ────────────────────────────────────────────────────
        LauncherSettingsSurface(
            role = SettingsSurfaceRole.Section,
            modifier = Modifier.fillMaxWidth(),
            shape = sectionShape,
        ) {
            Column(
                modifier = Modifier.padding(dimensionResource(R.dimen.app_drawer_dialog_padding)),
                verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.app_drawer_dialog_spacing)),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.screenscraper_account_section),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                // A null username is treated as logged out; any non-null value, even an empty one,
                // shows the logged-in row and the logout button.
                if (username != null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Default.Person,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.primary,
                        )
                        Spacer(modifier = Modifier.width(dimensionResource(R.dimen.app_drawer_dialog_body_spacing)))
                        // The username is inserted into the localized logged-in format string.
                        Text(
                            text = stringResource(R.string.screenscraper_logged_in_as, username),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    // onLogout is forwarded unchanged; this row only switches to the login branch
                    // once the caller passes a null username.
                    SettingsOutlinedActionButton(
                        text = stringResource(R.string.screenscraper_logout),
                        onClick = onLogout,
                        soundManager = soundManager,
                        icon = Icons.AutoMirrored.Filled.Logout,
                        color = MaterialTheme.colorScheme.error,
                        requester = gamepadOverlayFirstFocusRequester,
                    )
                } else {
                    Text(
                        text = stringResource(R.string.screenscraper_login_description),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Only opens the login dialog; credential entry and validation happen there.
                    SettingsFilledActionButton(
                        text = stringResource(R.string.screenscraper_login),
                        onClick = { showLoginForm = true },
                        soundManager = soundManager,
                        icon = Icons.AutoMirrored.Filled.Login,
                        requester = gamepadOverlayFirstFocusRequester,
                    )
                }
            }
        }

        // ── Region Priority Section ───────────────────────────────────────────
        LauncherSettingsSurface(
            role = SettingsSurfaceRole.Section,
            modifier = Modifier.fillMaxWidth(),
            shape = sectionShape,
        ) {
            Column(
                modifier = Modifier.padding(dimensionResource(R.dimen.app_drawer_dialog_padding)),
                verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.app_drawer_dialog_spacing)),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.screenscraper_region_priority),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = stringResource(R.string.screenscraper_region_priority_description),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Shows the order received from the caller and reports reorders through
                // onSetRegionPriority; the shown order changes only when a new regionPriority list
                // comes back.
                RegionPriorityList(
                    regions = regionPriority,
                    onReorder = onSetRegionPriority,
                    soundManager = soundManager,
                )
            }
        }

        // ── Close Button ──────────────────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // Shows the controller cancel prompt next to the label; clicking it goes through the
            // shell's requestDismiss.
            SettingsOutlinedActionButton(
                text = stringResource(R.string.close),
                onClick = requestDismiss,
                soundManager = soundManager,
                prompt = cancelBindings,
            )
        }

        }
    }

    // Composed outside GamepadOverlayShell, so it appears as its own dialog over the settings
    // panel rather than inside the scrolling column.
    if (showLoginForm) {
        // The onLogin wrapper forwards the credentials first and then closes the form. That flip
        // of showLoginForm to false starts the refocus effect above, the same as a plain dismiss
        // does.
        ScreenScraperLoginDialog(
            onDismiss = { showLoginForm = false },
            onLogin = { user, pass ->
                onLogin(user, pass)
                showLoginForm = false
            },
            validateCredentials = validateCredentials,
            soundManager = soundManager,
        )
    }
}
