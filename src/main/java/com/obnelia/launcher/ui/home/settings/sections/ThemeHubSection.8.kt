package com.obnelia.launcher.ui.home.settings.sections

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.designsystem.style.LauncherSettingsSurface
import com.obnelia.launcher.ui.designsystem.style.SettingsSurfaceRole
import com.obnelia.launcher.ui.home.ConfirmationDialogOverlay
import com.obnelia.launcher.ui.home.ConfirmationDialogRequest
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

/**
 * This is an exhaustive when expression, so a new notice case will not compile until it gets a
 * message here.
 */
private fun hubNoticeMessage(
    context: Context,
    notice: ThemeHubViewModel.HubNotice
): String =
    when (notice) {
        is ThemeHubViewModel.HubNotice.Installed ->
            context.getString(R.string.theme_import_success, notice.name)
        is ThemeHubViewModel.HubNotice.InstalledWithMissing ->
            context.getString(R.string.theme_import_missing, notice.name, notice.missingCount)
        ThemeHubViewModel.HubNotice.ImportFailed ->
            context.getString(R.string.theme_import_failed)
        is ThemeHubViewModel.HubNotice.GetFailed ->
            context.getString(R.string.theme_get_failed, notice.name)
        ThemeHubViewModel.HubNotice.Incompatible ->
            context.getString(R.string.theme_library_incompatible)
        is ThemeHubViewModel.HubNotice.Applied ->
            context.getString(
                R.string.theme_applied_notice,
                notice.name,
                notice.components.joinToString(
                    separator = context.getString(R.string.theme_applied_component_separator),
                ) { context.getString(it.labelRes()) },
            )
        is ThemeHubViewModel.HubNotice.SettingsRestored ->
            context.getString(R.string.theme_settings_restored_notice, notice.themeName)
    }

/**
 * The notice toast for a hub notice. A polite live region so it both renders and announces.
 */
@Composable
private fun HubNoticeToast(
    notice: ThemeHubViewModel.HubNotice,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val message = hubNoticeMessage(context, notice)

    LauncherSettingsSurface(
        role = SettingsSurfaceRole.Banner,
        modifier =
            modifier
                .widthIn(max = dimensionResource(R.dimen.theme_notice_toast_max_width))
                .semantics { liveRegion = LiveRegionMode.Polite },
        shape = RoundedCornerShape(50),
        backgroundColor = MaterialTheme.colorScheme.inverseSurface,
        contentColor = MaterialTheme.colorScheme.inverseOnSurface,
    ) {
        Text(
            text = message,
            color = MaterialTheme.colorScheme.inverseOnSurface,
            maxLines = 2,
            style = MaterialTheme.typography.bodySmall,
            modifier =
                Modifier.padding(
                    horizontal = dimensionResource(R.dimen.theme_notice_toast_padding_h),
                    vertical = dimensionResource(R.dimen.theme_notice_toast_padding_v),
                ),
        )
    }
}

/**
 * The toast shown while a download is imported. A polite live region so TalkBack hears that the
 * import started.
 */
@Composable
private fun HubImportProgressToast(modifier: Modifier = Modifier) {
    // This uses the same surface, width cap and shape as the notice toast, so swapping one toast
    // for the other keeps the same look.
    LauncherSettingsSurface(
        role = SettingsSurfaceRole.Banner,
        modifier =
            modifier
                .widthIn(max = dimensionResource(R.dimen.theme_notice_toast_max_width))
                .semantics { liveRegion = LiveRegionMode.Polite },
        shape = RoundedCornerShape(50),
        backgroundColor = MaterialTheme.colorScheme.inverseSurface,
        contentColor = MaterialTheme.colorScheme.inverseOnSurface,
    ) {
        // The indicator uses the inverse content color so it stays visible on the inverse surface.
        CircularProgressIndicator(
            modifier = Modifier.size(dimensionResource(R.dimen.theme_import_progress_size)),
            strokeWidth = dimensionResource(R.dimen.theme_import_progress_stroke),
            color = MaterialTheme.colorScheme.inverseOnSurface,
        )
    }
}

/** Modal confirmation before uninstalling a theme, with an optional warning about overlay reversion. */
@Composable
private fun ThemeUninstallConfirm(
    themeName: String,
    revertingPlatformCount: Int,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val title = stringResource(R.string.theme_uninstall_confirm_title)
    val body = stringResource(R.string.theme_uninstall_confirm_message, themeName)
    val warning: String? =
        when (val revert = uninstallOverlayRevert(revertingPlatformCount)) {
            // With no platform reverting, the warning is null and the dialog shows no warning.
            UninstallOverlayRevert.None -> null
            is UninstallOverlayRevert.Reverting ->
                pluralStringResource(
                    R.plurals.theme_uninstall_overlay_revert_count,
                    revert.platformCount,
                    revert.platformCount,
                )
        }
    val confirmLabel = stringResource(R.string.theme_uninstall_confirm_action)
    val cancelLabel = stringResource(R.string.dialog_cancel)
    // The request is remembered, so its onConfirm reads this state to call the latest callback
    // instead of the one captured when the request was first built.
    val currentOnConfirm by rememberUpdatedState(onConfirm)
    val request =
        remember(title, body, warning) {
            ConfirmationDialogRequest(
                title = title,
                message = body,
                warning = warning,
                confirmLabel = confirmLabel,
                dismissLabel = cancelLabel,
                destructiveConfirm = true,
                onConfirm = { currentOnConfirm() },
            )
        }
    // onDismiss goes straight to the overlay instead of into the remembered request, so it needs
    // no updated-state wrapper.
    ConfirmationDialogOverlay(request = request, onDismiss = onDismiss)
}
