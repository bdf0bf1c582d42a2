package com.obnelia.launcher.ui.home.settings.sections

import android.view.KeyEvent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.designsystem.adaptive.ContainerWidthDefaults
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel
import com.obnelia.launcher.ui.overlay.OverlayHint
import com.obnelia.launcher.ui.overlay.OverlayHintFooter
import com.obnelia.launcher.ui.overlay.OverlayHintSide

@Composable
private fun CatalogRefreshBanner(
    text: String,
    color: Color,
    soundManager: SoundManager?,
    onRetry: () -> Unit,
) = Row(
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacing_small)),
    modifier = Modifier.fillMaxWidth(),
) {
    // weight(1f) gives the text only the width the retry button leaves, so a long message wraps
    // instead of pushing the button off the row.
    Text(
        text = text,
        color = color,
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.weight(1f),
    )
    SettingsOutlinedActionButton(
        text = stringResource(R.string.theme_library_retry),
        onClick = onRetry,
        soundManager = soundManager,
    )
}

@Composable
private fun TabSubHeader(text: String) = Text(
    text = text,
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    style = MaterialTheme.typography.bodySmall,
    modifier = Modifier
        .fillMaxWidth()
        .padding(
            bottom =
                dimensionResource(R.dimen.theme_subheader_spacing),
        ),
)

/** The footer hints worth showing for the current context, in leading/trailing order. */
internal fun themeFooterHintSpecs(
    installedTab: Boolean,
    detailsAvailable: Boolean,
    customizeTab: Boolean = false,
): List<ThemeFooterHintSpec> = buildList {
    // The order of the adds sets the order within each side. For example, the installed tab with
    // details gives IMPORT, REMOVE on the leading side and BACK, DETAILS on the trailing side.
    if (installedTab) {
        add(ThemeFooterHintSpec(ThemeFooterAction.IMPORT, OverlayHintSide.Leading))
        add(ThemeFooterHintSpec(ThemeFooterAction.REMOVE, OverlayHintSide.Leading))
    }
    if (customizeTab) add(ThemeFooterHintSpec(ThemeFooterAction.EXPORT, OverlayHintSide.Leading))
    // BACK is added in every context, so the hint list is never empty.
    add(ThemeFooterHintSpec(ThemeFooterAction.BACK, OverlayHintSide.Trailing))
    if (detailsAvailable) { add(ThemeFooterHintSpec(ThemeFooterAction.DETAILS, OverlayHintSide.Trailing)) }
}

/**
 * Any tab other than 0 or 2 (for example 1) shows only BACK, plus DETAILS when detailsAvailable is
 * true.
 */
@Composable
internal fun ThemeFooter(
    tab: Int = 0,
    detailsAvailable: Boolean = false,
    importing: Boolean = false,
    onDetails: () -> Unit = {},
    onImport: () -> Unit = {},
    onExport: () -> Unit = {},
    onRemove: () -> Unit = {},
    onBack: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Tab index 0 is the installed tab, 2 the customize tab.
    val specs = themeFooterHintSpecs(tab == 0, detailsAvailable, tab == 2)
    OverlayHintFooter(
        hints = specs.map { spec ->
            when (spec.action) {
                // DETAILS is only in the specs when detailsAvailable is true, so the A prompt
                // appears only then.
                ThemeFooterAction.DETAILS -> OverlayHint(
                    controllerPromptFor(KeyEvent.KEYCODE_BUTTON_A),
                    stringResource(R.string.theme_footer_details),
                    onDetails,
                    spec.side,
                )
                ThemeFooterAction.REMOVE -> OverlayHint(
                    controllerPromptFor(KeyEvent.KEYCODE_BUTTON_Y),
                    stringResource(R.string.theme_action_remove),
                    onRemove,
                    spec.side,
                )
                ThemeFooterAction.IMPORT -> OverlayHint(
                    controllerPromptFor(KeyEvent.KEYCODE_BUTTON_X),
                    stringResource(
                        if (importing) R.string.theme_footer_importing else R.string.theme_footer_import,
                    ),
                    if (importing) {
                        {}
                    } else {
                        // While an import runs, the X hint gets a no-op action and the "importing"
                        // label, so pressing X again cannot start a second import.
                        onImport
                    },
                    spec.side,
                )
                // EXPORT shares the X button with IMPORT. ThemeFooter passes tab == 0 and tab ==
                // 2, which cannot both hold, so only one X hint is ever in the list.
                ThemeFooterAction.EXPORT -> OverlayHint(
                    controllerPromptFor(KeyEvent.KEYCODE_BUTTON_X),
                    stringResource(R.string.theme_export_footer),
                    onExport,
                    spec.side,
                )
                ThemeFooterAction.BACK -> OverlayHint(
                    controllerPromptFor(KeyEvent.KEYCODE_BUTTON_B),
                    stringResource(R.string.theme_footer_back),
                    onBack,
                    spec.side,
                )
            }
        },
        itemSpacing = dimensionResource(R.dimen.theme_footer_hint_spacing),
        minWidth = ContainerWidthDefaults.themeHintFooterSqueezed,
        modifier = modifier,
    )
}

/** Whether the notice reports an error. */
internal fun hubNoticeIsError(notice: ThemeHubViewModel.HubNotice): Boolean = when (notice) {
    is ThemeHubViewModel.HubNotice.InstalledWithMissing,
    ThemeHubViewModel.HubNotice.ImportFailed,
    is ThemeHubViewModel.HubNotice.GetFailed,
    ThemeHubViewModel.HubNotice.Incompatible,
    -> true
    is ThemeHubViewModel.HubNotice.Installed,
    is ThemeHubViewModel.HubNotice.SettingsRestored,
    is ThemeHubViewModel.HubNotice.Applied,
    -> false
}

/** Toast duration for a notice: errors stay on-screen longer. */
internal fun hubNoticeToastDurationMs(notice: ThemeHubViewModel.HubNotice): Long =
    if (hubNoticeIsError(notice)) 5_000L else 3_000L
