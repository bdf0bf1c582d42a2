package com.obnelia.launcher.ui.home.settings.sections

import android.view.KeyEvent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.themes.ThemeInstallState
import com.obnelia.launcher.data.themes.ThemeTransfer
import com.obnelia.launcher.domain.theme.ThemeApplyCoverage
import com.obnelia.launcher.domain.theme.ThemeAttribution
import com.obnelia.launcher.input.ControllerPrompt
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.home.settings.SettingsButtonShortcutAction
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.home.settings.SettingsModal
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation

/**
 * A theme's detail window over the hub: header, gallery and facts, and the actions that fit its
 * state (get, apply, update, stop using, remove), with the running download shown in the footer.
 */
@Composable
internal fun ThemeDetailOverlay(
    item: ThemeHubViewModel.LibraryItem,
    usage: ThemeHubViewModel.UsageState,
    busy: Boolean,
    dialogOpen: Boolean,
    onGetAndApply: () -> Unit,
    onApply: () -> Unit,
    onInstall: () -> Unit,
    onStopUsing: () -> Unit,
    onRequestUninstall: () -> Unit,
    onClose: () -> Unit,
    transfer: ThemeTransfer?,
    onCancelTransfer: () -> Unit,
    onRetryTransfer: () -> Unit,
    screenshotResolver: suspend (String) -> List<String>,
    coverageResolver: suspend (String) -> List<ThemeApplyCoverage.AppearanceCoverage>,
    overlayPlatformCountResolver: suspend (String) -> Int,
    attributionResolver: suspend (String) -> ThemeAttribution?,
) {
    val soundManager = LocalSoundManager.current
    val scope = rememberCoroutineScope()
    val galleryListState = rememberLazyListState()
    val galleryFocus = remember { FocusRequester() }
    val detailHasFocusState = remember { mutableStateOf(false) }
    val installed = item.state != ThemeInstallState.NOT_INSTALLED
    val inUse = usage == ThemeHubViewModel.UsageState.IN_USE
    val updateAvailable = item.state == ThemeInstallState.UPDATE_AVAILABLE
    val incompatible = !item.compatible
    // Not installed: get it and apply; installed: apply it.
    val primaryAction = if (installed) onApply else onGetAndApply
    val primaryLabel = stringResource(if (installed) R.string.theme_action_apply else R.string.theme_action_get)
    val primaryPrompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_A)
    val stopUsingPrompt = if (inUse) controllerPromptFor(KeyEvent.KEYCODE_BUTTON_X) else null
    val yPrompt = if (installed) controllerPromptFor(KeyEvent.KEYCODE_BUTTON_Y) else null
    val shortcutActions = buildList {
        if (stopUsingPrompt != null) {
            add(SettingsButtonShortcutAction(setOf(KeyEvent.KEYCODE_BUTTON_X), stopUsingPrompt, !busy, onStopUsing))
        }
        if (yPrompt != null) {
            add(SettingsButtonShortcutAction(setOf(KeyEvent.KEYCODE_BUTTON_Y), yPrompt, !busy, onRequestUninstall))
        }
    }
    SettingsModal {
        GamepadOverlayShell(
            onDismiss = onClose,
            defaultFocusRequester = galleryFocus,
            animation = OverlayAnimation.CenterScale(),
            dismissible = !dialogOpen,
        ) { requestDismiss ->
            ThemeDetailOverlayContent(
                confirmOnTop = dialogOpen,
                scope = scope,
                galleryListState = galleryListState,
                shortcutActions = shortcutActions,
                detailHasFocusState = detailHasFocusState,
                galleryFocus = galleryFocus,
                item = item,
                inUse = inUse,
                installed = installed,
                screenshotResolver = screenshotResolver,
                coverageResolver = coverageResolver,
                overlayPlatformCountResolver = overlayPlatformCountResolver,
                attributionResolver = attributionResolver,
                soundManager = soundManager,
                transfer = transfer,
                onCancelTransfer = onCancelTransfer,
                onRetryTransfer = onRetryTransfer,
                incompatible = incompatible,
                updateAvailable = updateAvailable,
                busy = busy,
                primaryAction = primaryAction,
                primaryLabel = primaryLabel,
                primaryPrompt = primaryPrompt,
                stopUsingPrompt = stopUsingPrompt,
                yPrompt = yPrompt,
                selectPrompt = null,
                onUpdate = onInstall,
                onStopUsing = onStopUsing,
                onDelete = onRequestUninstall,
                requestDismiss = requestDismiss,
            )
        }
    }
}

/** Name, author and state line of the detail window. */
@Composable
internal fun DetailHeader(
    item: ThemeHubViewModel.LibraryItem,
    inUse: Boolean,
    imported: Boolean,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = item.name,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        val facts = listOfNotNull(
            item.author.takeIf { it.isNotBlank() },
            item.version?.let { stringResource(R.string.theme_detail_version) + " " + it },
            stringResource(R.string.theme_detail_imported).takeIf { imported },
        )
        Text(
            text = facts.joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
            color = if (inUse) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** Description, screenshot gallery, covered parts and credits of a theme. */
@Composable
internal fun DetailScrollBody(
    item: ThemeHubViewModel.LibraryItem,
    installed: Boolean,
    screenshotResolver: suspend (String) -> List<String>,
    coverageResolver: suspend (String) -> List<ThemeApplyCoverage.AppearanceCoverage>,
    overlayPlatformCountResolver: suspend (String) -> Int,
    attributionResolver: suspend (String) -> ThemeAttribution?,
    soundManager: SoundManager,
    galleryFocus: FocusRequester,
    galleryListState: LazyListState,
    contentModifier: Modifier,
) {
    // Installed themes read their screenshots from disk; catalog entries carry their URLs.
    val screenshots by produceState(item.galleryImageUrls, item.id, installed) {
        if (installed) value = runCatching { screenshotResolver(item.id) }.getOrDefault(item.galleryImageUrls)
    }
    val coverage by produceState(emptyList<ThemeApplyCoverage.AppearanceCoverage>(), item.id, installed) {
        if (installed) value = runCatching { coverageResolver(item.id) }.getOrDefault(emptyList())
    }
    val overlayPlatforms by produceState(0, item.id, installed) {
        if (installed) value = runCatching { overlayPlatformCountResolver(item.id) }.getOrDefault(0)
    }
    val attribution by produceState<ThemeAttribution?>(null, item.id, installed) {
        if (installed) value = runCatching { attributionResolver(item.id) }.getOrNull()
    }
    Column(
        modifier = contentModifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item.description?.takeIf { it.isNotBlank() }?.let {
            Text(text = it, style = MaterialTheme.typography.bodyMedium)
        }
        LazyRow(
            state = galleryListState,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (screenshots.isEmpty()) {
                this.item { DetailScreenshot(url = null, height = 160.dp, soundManager = soundManager, focusRequester = galleryFocus) }
            } else {
                items(screenshots.size) { index ->
                    DetailScreenshot(
                        url = screenshots[index],
                        height = 160.dp,
                        soundManager = soundManager,
                        focusRequester = if (index == 0) galleryFocus else null,
                    )
                }
            }
        }
        val parts = item.contains.map { stringResource(it.labelRes()) } +
            coverage.filter { it.platformCount > 0 }.map { "${stringResource(it.type.labelRes())} (${it.platformCount})" } +
            listOfNotNull(if (overlayPlatforms > 0) "${stringResource(R.string.theme_tab_installed)}: $overlayPlatforms" else null)
        if (parts.isNotEmpty()) {
            Text(
                text = stringResource(R.string.theme_detail_component_count) + ": " + parts.distinct().joinToString(", "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        attribution?.let { credits ->
            val separator = stringResource(R.string.theme_detail_credit_separator).trim('"')
            val lines = listOfNotNull(
                credits.authorWebsite?.takeIf { it.isNotBlank() }?.let { stringResource(R.string.theme_detail_website) + ": " + it },
                credits.donationUrl?.takeIf { it.isNotBlank() }?.let { stringResource(R.string.theme_detail_donate) + ": " + it },
                credits.license?.takeIf { it.isNotBlank() }?.let { stringResource(R.string.theme_detail_license) + ": " + it },
                credits.derivedFrom.takeIf { it.isNotEmpty() }?.let {
                    stringResource(R.string.theme_detail_derived_from) + ": " + it.joinToString(separator)
                },
                credits.credits.takeIf { it.isNotEmpty() }?.let { list ->
                    stringResource(R.string.theme_detail_credits) + ": " +
                        list.joinToString(separator) { listOfNotNull(it.asset, it.author).joinToString(" – ") }
                },
            )
            lines.forEach { line ->
                Text(text = line, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/** Footer of the detail window: download progress with cancel/retry, or the theme's actions. */
@Composable
internal fun DetailActionBar(
    transfer: ThemeTransfer?,
    onCancelTransfer: () -> Unit,
    onRetryTransfer: () -> Unit,
    installed: Boolean,
    inUse: Boolean,
    incompatible: Boolean,
    updateAvailable: Boolean,
    busy: Boolean,
    primaryAction: () -> Unit,
    primaryLabel: String,
    primaryPrompt: ControllerPrompt,
    stopUsingPrompt: ControllerPrompt?,
    yPrompt: ControllerPrompt?,
    selectPrompt: ControllerPrompt?,
    onUpdate: () -> Unit,
    onStopUsing: () -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val soundManager = LocalSoundManager.current
    val context = LocalContext.current
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (transfer != null && (transfer.active || transfer.error != null)) {
            Text(
                text = themeTransferText(context, transfer),
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.weight(1f),
            )
            if (transfer.active) {
                SettingsOutlinedActionButton(
                    text = stringResource(R.string.theme_transfer_cancel),
                    onClick = onCancelTransfer,
                    soundManager = soundManager,
                )
            } else {
                SettingsOutlinedActionButton(
                    text = stringResource(R.string.theme_transfer_retry),
                    onClick = onRetryTransfer,
                    soundManager = soundManager,
                )
            }
        } else {
            SettingsFilledActionButton(
                text = primaryLabel,
                onClick = primaryAction,
                soundManager = soundManager,
                enabled = !busy && !incompatible && !inUse,
                prompt = primaryPrompt,
            )
            if (installed && updateAvailable) {
                SettingsOutlinedActionButton(
                    text = stringResource(R.string.theme_library_update),
                    onClick = onUpdate,
                    soundManager = soundManager,
                    enabled = !busy,
                    prompt = selectPrompt,
                )
            }
            if (stopUsingPrompt != null) {
                SettingsOutlinedActionButton(
                    text = stringResource(R.string.theme_action_stop_using),
                    onClick = onStopUsing,
                    soundManager = soundManager,
                    enabled = !busy,
                    prompt = stopUsingPrompt,
                )
            }
            if (yPrompt != null) {
                SettingsOutlinedActionButton(
                    text = stringResource(R.string.theme_action_remove),
                    onClick = onDelete,
                    soundManager = soundManager,
                    enabled = !busy,
                    prompt = yPrompt,
                    color = MaterialTheme.colorScheme.error,
                )
            }
            Spacer(modifier = Modifier.weight(1f))
        }
        SettingsOutlinedActionButton(
            text = stringResource(R.string.theme_footer_back),
            onClick = onDismiss,
            soundManager = soundManager,
            prompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_B),
        )
    }
}
