package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.platformoptions.MediaSlotInfo
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaType

/**
 * Asks before removing the user's own image from a platform media [slot]. The message tells
 * whether the theme's image takes its place again or the platform is left with none.
 */
@Composable
internal fun PlatformMediaRemoveConfirmDialog(
    slot: MediaSlotInfo,
    type: PlatformMediaType,
    platformName: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val mediaTypeName = when (type) {
        PlatformMediaType.BACKGROUND -> stringResource(R.string.platform_options_background)
        PlatformMediaType.LOGO -> stringResource(R.string.platform_options_logo)
        PlatformMediaType.ICON -> stringResource(R.string.platform_options_icon)
    }
    val message = if (slot.themeUri != null) {
        stringResource(R.string.platform_options_remove_confirm_message_theme, mediaTypeName, platformName)
    } else {
        stringResource(R.string.platform_options_remove_confirm_message_none, mediaTypeName, platformName)
    }
    ConfirmationDialogOverlay(
        request = ConfirmationDialogRequest(
            title = stringResource(R.string.platform_options_remove_confirm_title, mediaTypeName),
            message = message,
            confirmLabel = stringResource(R.string.platform_options_remove_confirm_action),
            cancelLabel = stringResource(R.string.platform_options_remove_confirm_keep),
            destructive = true,
            onConfirm = onConfirm,
        ),
        onDismiss = onDismiss,
    )
}
