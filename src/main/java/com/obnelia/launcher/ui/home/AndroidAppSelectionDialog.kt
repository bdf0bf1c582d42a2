package com.obnelia.launcher.ui.home

import android.view.KeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.core.content.res.ResourcesCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.components.ControllerPromptContent
import com.obnelia.launcher.ui.components.cancelControllerPrompt
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.home.settings.SettingsButtonShortcutAction

/**
 * Lets the user choose which Android apps and shortcuts a platform offers as games. The choice is
 * kept as pending toggles in [AndroidAppSelectionViewModel] until Apply writes and syncs it; then
 * [onApplied] and [onClosed] run. Cancel, B, back and a tap outside drop the pending toggles and
 * only call [onClosed]. Disabling shortcuts that platforms use asks for confirmation first.
 */
@Composable
fun AndroidAppSelectionDialog(
    platformId: String,
    onClosed: () -> Unit,
    onApplied: () -> Unit,
    mode: AndroidAppSelectionMode,
    shortcutPlatformInternalName: String?,
    soundManager: SoundManager,
    viewModel: AndroidAppSelectionViewModel = hiltViewModel(),
) {
    LaunchedEffect(platformId, mode, shortcutPlatformInternalName) {
        viewModel.init(platformId, mode, shortcutPlatformInternalName)
    }
    val uiState = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val scale = remember { Animatable(DIALOG_START_SCALE) }
    LaunchedEffect(Unit) { scale.animateTo(1f) }

    val showShortcutRemovalConfirmDialog = remember { mutableStateOf(false) }
    val contentHasFocus = remember { mutableStateOf(false) }
    val sentinelFocusRequester = remember { FocusRequester() }
    val firstAppFocusRequester = remember { FocusRequester() }
    val cancelFocusRequester = remember { FocusRequester() }
    val applyFocusRequester = remember { FocusRequester() }

    val discardAndDismiss: () -> Unit = {
        viewModel.discardChanges()
        onClosed()
    }
    val applyAndDismiss: () -> Unit = {
        viewModel.applyAndSync {
            onApplied()
            onClosed()
        }
    }
    // Disabling shortcuts removes them from the platforms that use them, so that case is
    // confirmed first; everything else applies at once.
    val requestApplyAndDismiss: () -> Unit = {
        if (uiState.value.pendingShortcutRemovals.isNotEmpty()) {
            showShortcutRemovalConfirmDialog.value = true
        } else {
            applyAndDismiss()
        }
    }
    val cancelShortcut = SettingsButtonShortcutAction(
        keyCodes = setOf(KeyEvent.KEYCODE_BUTTON_B),
        hintPrompt = cancelControllerPrompt(),
        onAction = discardAndDismiss,
    )
    val applyShortcut = SettingsButtonShortcutAction(
        keyCodes = setOf(KeyEvent.KEYCODE_BUTTON_X),
        hintPrompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_X),
        enabled = uiState.value.hasUnsavedChanges && !uiState.value.isSyncing,
        onAction = requestApplyAndDismiss,
    )

    val widthFraction = ResourcesCompat.getFloat(context.resources, R.dimen.android_app_selection_dialog_width_fraction)
    val compactAspectMax = ResourcesCompat.getFloat(context.resources, R.dimen.android_app_selection_compact_aspect_ratio_max)
    val screenAspect = configuration.screenWidthDp.toFloat() / configuration.screenHeightDp.coerceAtLeast(1)
    val useCompactAppGrid = screenAspect <= compactAspectMax
    val appGridColumnCount = if (useCompactAppGrid) COMPACT_GRID_COLUMNS else WIDE_GRID_COLUMNS
    val title = stringResource(
        if (mode == AndroidAppSelectionMode.AndroidAppsAndShortcuts) R.string.manage_android_apps_title
        else R.string.manage_platform_android_targets_title,
    )

    BackHandler(enabled = !showShortcutRemovalConfirmDialog.value, onBack = discardAndDismiss)

    AndroidAppSelectionDialog9(
        scale = scale,
        cancelShortcut = cancelShortcut,
        applyShortcut = applyShortcut,
        discardAndDismiss = discardAndDismiss,
        showShortcutRemovalConfirmDialog = showShortcutRemovalConfirmDialog,
        sentinelFocusRequester = sentinelFocusRequester,
        dialogWidthFraction = widthFraction,
        contentHasFocus = contentHasFocus,
        title = title,
        description = "",
        hasPendingShortcutRemovals = uiState.value.pendingShortcutRemovals.isNotEmpty(),
        pendingShortcutRemovals = uiState.value.pendingShortcutRemovals,
        appGridColumnCount = appGridColumnCount,
        uiState = uiState,
        viewModel = viewModel,
        soundManager = soundManager,
        useCompactAppGrid = useCompactAppGrid,
        firstAppFocusRequester = firstAppFocusRequester,
        cancelFocusRequester = cancelFocusRequester,
        requestApplyAndDismiss = requestApplyAndDismiss,
        applyFocusRequester = applyFocusRequester,
    )()

    // Focus lands on the first app once the list is there, else on Cancel, so the dialog owns
    // focus from its first frame.
    val isLoading = uiState.value.isLoading
    LaunchedEffect(isLoading) {
        runCatching {
            if (isLoading) sentinelFocusRequester.requestFocus()
            else if (uiState.value.apps.isNotEmpty()) firstAppFocusRequester.requestFocus()
            else cancelFocusRequester.requestFocus()
        }
    }

    if (showShortcutRemovalConfirmDialog.value) {
        ConfirmationDialogOverlay(
            request = ConfirmationDialogRequest(
                title = stringResource(R.string.shortcut_platforms_remove_confirm_title),
                message = stringResource(
                    R.string.shortcut_platforms_remove_warning,
                    uiState.value.pendingShortcutRemovals.joinToString(", "),
                ),
                confirmLabel = stringResource(R.string.shortcut_platforms_remove_confirm_action),
                cancelLabel = stringResource(R.string.dialog_cancel),
                destructive = true,
                onConfirm = applyAndDismiss,
            ),
            onDismiss = { showShortcutRemovalConfirmDialog.value = false },
        )
    }
}

/**
 * Body of the app selection dialog: title, the app grid with one toggle per app or shortcut, the
 * pending shortcut removals, and the Cancel / Apply row. Toggling only records a pending change.
 */
@Composable
internal fun AndroidAppSelectionDialogContent(
    title: String,
    description: String,
    hasPendingShortcutRemovals: Boolean,
    pendingShortcutRemovals: List<String>,
    appGridColumnCount: Int,
    uiState: State<AndroidAppSelectionUiState>,
    viewModel: AndroidAppSelectionViewModel,
    soundManager: SoundManager,
    useCompactAppGrid: Boolean,
    firstAppFocusRequester: FocusRequester,
    onClose: () -> Unit,
    cancelFocusRequester: FocusRequester,
    cancelShortcut: SettingsButtonShortcutAction,
    onApply: () -> Unit,
    applyFocusRequester: FocusRequester,
    applyShortcut: SettingsButtonShortcutAction,
) {
    val state = uiState.value
    val contentPadding = dimensionResource(R.dimen.android_app_selection_content_padding)
    val contentSpacing = dimensionResource(R.dimen.android_app_selection_content_spacing)
    val gridSpacing = dimensionResource(R.dimen.android_app_selection_grid_spacing)
    Column(
        modifier = Modifier.fillMaxSize().padding(contentPadding),
        verticalArrangement = Arrangement.spacedBy(contentSpacing),
    ) {
        Text(text = title, style = MaterialTheme.typography.titleLarge)
        if (description.isNotBlank()) {
            Text(text = description, style = MaterialTheme.typography.bodyMedium)
        }
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            if (state.isLoading) {
                CircularProgressIndicator()
            } else {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(appGridColumnCount.coerceAtLeast(1)),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(dimensionResource(R.dimen.android_app_selection_grid_focus_safe_padding)),
                    horizontalArrangement = Arrangement.spacedBy(gridSpacing),
                    verticalArrangement = Arrangement.spacedBy(gridSpacing),
                ) {
                    itemsIndexed(state.apps, key = { _, app -> app.selectionKey }) { index, app ->
                        AndroidAppSelectionTile(
                            app = app,
                            compact = useCompactAppGrid,
                            enabled = !state.isSyncing,
                            onToggle = {
                                soundManager.playSelectionSound()
                                viewModel.toggleApp(app.selectionKey)
                            },
                            modifier = if (index == 0) Modifier.focusRequester(firstAppFocusRequester) else Modifier,
                        )
                    }
                }
            }
        }
        if (hasPendingShortcutRemovals) {
            Text(
                text = stringResource(R.string.shortcut_platforms_remove_warning, pendingShortcutRemovals.joinToString(", ")),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        if (state.isSyncing) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        if (state.applyError) {
            Text(
                text = stringResource(R.string.dialog_add_platform_error),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(
                dimensionResource(R.dimen.android_app_selection_action_spacing),
                Alignment.End,
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedButton(onClick = onClose, modifier = Modifier.focusRequester(cancelFocusRequester)) {
                ControllerPromptContent(prompt = cancelShortcut.hintPrompt)
                Spacer(Modifier.width(contentSpacing))
                Text(stringResource(R.string.dialog_cancel))
            }
            Button(
                onClick = onApply,
                enabled = applyShortcut.enabled,
                modifier = Modifier.focusRequester(applyFocusRequester),
            ) {
                ControllerPromptContent(prompt = applyShortcut.hintPrompt)
                Spacer(Modifier.width(contentSpacing))
                Text(stringResource(R.string.shortcut_platforms_dialog_apply))
            }
        }
    }
}

@Composable
internal fun AndroidAppSelectionTile(
    app: com.obnelia.launcher.domain.usecase.AndroidAppSelectionState,
    compact: Boolean,
    enabled: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val iconSize = dimensionResource(R.dimen.android_app_selection_item_icon_size)
    Surface(
        checked = app.isEnabled,
        onCheckedChange = { onToggle() },
        enabled = enabled,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(dimensionResource(R.dimen.android_app_selection_item_corner_radius)),
        color = if (app.isEnabled) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Row(
            modifier = Modifier.padding(dimensionResource(R.dimen.android_app_selection_item_padding)),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.android_app_selection_item_spacing)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            app.icon?.let { bitmap ->
                Image(bitmap = bitmap.asImageBitmap(), contentDescription = null, modifier = Modifier.size(iconSize))
            } ?: Spacer(Modifier.size(iconSize))
            Text(
                text = app.appName,
                style = if (compact) MaterialTheme.typography.bodySmall else MaterialTheme.typography.bodyMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            Checkbox(checked = app.isEnabled, onCheckedChange = null)
        }
    }
}

private const val DIALOG_START_SCALE = 0.5f
private const val COMPACT_GRID_COLUMNS = 2
private const val WIDE_GRID_COLUMNS = 3
