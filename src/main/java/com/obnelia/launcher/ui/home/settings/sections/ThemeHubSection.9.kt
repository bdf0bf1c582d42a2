package com.obnelia.launcher.ui.home.settings.sections

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.data.themes.ThemeInstaller
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.ui.home.ConfirmationDialogOverlay
import com.obnelia.launcher.ui.home.ConfirmationDialogRequest

/**
 * Asks whether an imported theme should replace the installed one with the same identity,
 * showing name, author and version of both side by side.
 */
@Composable
private fun ThemeImportOverwriteConfirm(
    confirmation: ThemeInstaller.LocalImportOutcome.CollisionRequiresConfirmation,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val title = stringResource(R.string.theme_import_replace_title)
    val message = stringResource(R.string.theme_import_replace_message)
    // The format arguments run existing name, author and version, then incoming name, author and
    // version. The string resource must use that order.
    val detail = stringResource(
        R.string.theme_import_replace_compare,
        confirmation.existing.name,
        importAuthorDisplay(confirmation.existing.author),
        confirmation.existing.version,
        confirmation.incoming.name,
        importAuthorDisplay(confirmation.incoming.author),
        confirmation.incoming.version,
    )
    val confirmLabel = stringResource(R.string.theme_import_replace_action)
    val cancelLabel = stringResource(R.string.dialog_cancel)
    // The remembered request calls whatever onConfirm was passed most recently, so a new callback
    // does not need a new request.
    val currentOnConfirm by rememberUpdatedState(onConfirm)
    // The request is rebuilt only when the title, message or comparison text changes. onDismiss is
    // passed straight to the overlay and is never captured here.
    val request = remember(title, message, detail) {
        ConfirmationDialogRequest(
            title = title,
            message = message,
            details = detail,
            confirmLabel = confirmLabel,
            cancelLabel = cancelLabel,
            confirmPrimary = true,
            onConfirm = { currentOnConfirm() },
        )
    }
    ConfirmationDialogOverlay(request = request, onDismiss = onDismiss)
}

/**
 * This is composable because stringResource needs composition. An empty or whitespace-only author
 * shows the "unknown" label.
 */
@Composable
private fun importAuthorDisplay(author: String): String =
    if (author.isBlank()) {
        stringResource(R.string.theme_import_replace_author_unknown)
    } else {
        author
    }

/** Maps the number of platforms still reverting to the uninstall overlay's revert state. */
internal fun uninstallOverlayRevert(revertingPlatformCount: Int): UninstallOverlayRevert =
    if (revertingPlatformCount > 0) UninstallOverlayRevert.Reverting(revertingPlatformCount)
    else UninstallOverlayRevert.None

@StringRes
fun ThemeComponentType.labelRes(): Int =
    when (this) {
        ThemeComponentType.BACKGROUNDS -> R.string.theme_component_backgrounds
        ThemeComponentType.LOGOS -> R.string.theme_component_logos
        ThemeComponentType.ICONS -> R.string.theme_component_icons
        ThemeComponentType.OVERLAYS -> R.string.theme_component_overlays
    }

/**
 * Space for a theme card's focus ring: ring gap plus stroke width outside the card shape.
 */
fun themeCardFocusRingClearance(ringGap: Dp, borderWidth: Dp): Dp =
    ringGap + borderWidth
