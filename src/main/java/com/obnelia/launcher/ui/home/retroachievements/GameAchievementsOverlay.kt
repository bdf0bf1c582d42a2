package com.obnelia.launcher.ui.home.retroachievements

import android.view.KeyEvent
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import coil.compose.AsyncImage
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.data.preferences.GameAchievementsViewMode
import com.obnelia.launcher.ui.designsystem.style.LauncherToggleChip
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.bringIntoViewOnChildFocus
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import com.obnelia.launcher.utils.getFloatCompat

/**
 * Builds the achievements overlay inside a gamepad overlay shell: a faint fanart backdrop, then a
 * column of header, set selector row and achievement content. One remembered FocusRequester is
 * shared by the header, the content and the tap handler, and it is requested again whenever a
 * nested dialog closes. Back or B asks the shell to dismiss, and R1 switches to the other view
 * mode. While isNestedDialogOpen is true, key handling here is skipped so the dialog gets the
 * keys.
 */
@Composable
internal fun GameAchievementsOverlay(
    state: GameAchievementsOverlayUiState,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
    onSetViewMode: (GameAchievementsViewMode) -> Unit,
    onAchievementFocused: (Int) -> Unit,
    onSetRaSet: (Int) -> Unit,
    onOpenSettings: () -> Unit,
    onOpenLinkDialog: () -> Unit,
    onOpenAchievementsInfo: () -> Unit,
    modifier: Modifier = Modifier,
    isNestedDialogOpen: Boolean = false
) {
    val context = LocalContext.current
    // Both ratios come from dimen resources read as floats, so they can differ per resource
    // qualifier; the width ratio scales the available width and the height ratio scales maxHeight
    // below.
    val widthFraction = context.resources.getFloatCompat(R.dimen.ra_overlay_width_ratio)
    val heightFraction = context.resources.getFloatCompat(R.dimen.ra_overlay_height_ratio)

    // Remembered so the same requester survives recomposition; the refocus effect and the tap
    // handler depend on it being stable.
    val initialFocusRequester = remember { FocusRequester() }
    val inputModeManager = LocalInputModeManager.current
    // The view mode that R1 and the header's cycle action switch to. ICONS gives LIST and LIST
    // gives ICONS. As an expression, this when must cover every mode, so any new mode has to be
    // added here.
    val toggledViewMode = when (state.viewMode) {
        GameAchievementsViewMode.ICONS -> GameAchievementsViewMode.LIST
        GameAchievementsViewMode.LIST -> GameAchievementsViewMode.ICONS
    }
    // Opening from the wall widget later sets the header's isCycleDisabled and the content's
    // suppressDefaultFocus.
    val isFromWallWidget = (state.source == GameAchievementsOverlaySource.WALL_WIDGET)
    // A remembered one-slot array keeps the previous value of isNestedDialogOpen across effect
    // runs without being state, so writing it never triggers recomposition.
    val wasNestedDialogOpen = remember { booleanArrayOf(false) }
    // The effect restarts on each change of isNestedDialogOpen, but it refocuses only on a
    // true-to-false change. Trace: the first run with false does nothing and stores false; then
    // true stores true; then false finds the stored true, so it refocuses and stores false.
    LaunchedEffect(isNestedDialogOpen) {
        if (wasNestedDialogOpen[0] && !isNestedDialogOpen) {
            // Waits for the next frame so the focus request runs after that frame rather than
            // during the same pass that hid the dialog.
            withFrameNanos { }
            // Sets the input mode back to keyboard so the restored focus is handled as D-pad or
            // gamepad focus, not as touch mode.
            inputModeManager.requestInputMode(androidx.compose.ui.input.InputMode.Keyboard)
            initialFocusRequester.safeRequestFocus()
        }
        // Stored after the check so the next run compares against this run's value.
        wasNestedDialogOpen[0] = isNestedDialogOpen
    }

    // BoxWithConstraints supplies the maxHeight used to cap the panel height.
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // Size comes from the modifier, so the shell's own widthFraction is 1f. Width is the ratio
        // times the available width, capped at the max-width dimen. Height is capped at maxHeight
        // times the height ratio; for example, 800dp at 0.9 gives at most 720dp.
        GamepadOverlayShell(
            onDismiss = onDismiss,
            initialFocusRequester = initialFocusRequester,
            animation = OverlayAnimation.CenterScale(),
            contentAlignment = Alignment.Center,
            scrimAlpha = raOverlayScrimAlpha(),
            modifier = Modifier
                .fillMaxWidth(widthFraction)
                .widthIn(max = dimensionResource(R.dimen.ra_overlay_max_width))
                .heightIn(max = maxHeight * heightFraction),
            widthFraction = 1f,
            cornerRadius = dimensionResource(R.dimen.ra_overlay_corner_radius),
            tonalElevation = dimensionResource(R.dimen.ra_overlay_tonal_elevation)
        ) { requestDismiss ->
            val wallWidgetSelectorTrapEnabled = isFromWallWidget

            // A tap anywhere on the panel's background requests the initial focus target again, so
            // focus is pulled back into the overlay.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(initialFocusRequester) {
                        detectTapGestures {
                            initialFocusRequester.safeRequestFocus()
                        }
                    }
            ) {
                // Fanart is drawn only when a URI exists; it is cropped to fill the panel behind
                // the column.
                if (state.fanartUri != null) {
                    AsyncImage(
                        model = state.fanartUri,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                        alpha = 0.15f // Very transparent
                    )
                }

                // Preview key events reach this column before its focused children, so the keys
                // handled here take effect whichever child has focus. Returning true consumes the
                // key; false lets it continue to the children.
                Column(
                    modifier = Modifier
                        .padding(dimensionResource(R.dimen.ra_overlay_content_padding))
                        .onPreviewKeyEvent { keyEvent ->
                            // Ignore key events while a nested dialog is open
                            if (isNestedDialogOpen) return@onPreviewKeyEvent false

                            // Only key-down is handled, so the matching key-up cannot trigger a
                            // second dismiss or view-mode toggle.
                            if (keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                            when (keyEvent.nativeKeyEvent.keyCode) {
                                // Dismissal goes through the shell's requestDismiss callback, not
                                // onDismiss directly, as it does for the header's dismiss action.
                                KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BUTTON_B -> {
                                    requestDismiss()
                                    true
                                }
                                // R1 does the same toggle as the header's cycle action.
                                KeyEvent.KEYCODE_BUTTON_R1 -> {
                                    onSetViewMode(toggledViewMode)
                                    true
                                }
                                else -> false
                            }
                        },
                    verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.ra_overlay_section_spacing)),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The header receives the shared initialFocusRequester, the same one the
                    // content gets as defaultFocusRequester.
                    AchievementOverlayHeader(
                        state = state,
                        mode = state.viewMode,
                        onCycleViewMode = { onSetViewMode(toggledViewMode) },
                        onOpenLinkDialog = onOpenLinkDialog,
                        onDismiss = requestDismiss,
                        onOpenAchievementsInfo = onOpenAchievementsInfo,
                        requester = initialFocusRequester,
                        isFromWallWidget = wallWidgetSelectorTrapEnabled
                    )
                    // RA set selector row sits between the header and the achievements content.
                    // Only renders for games with more than one compatible RA set.
                    RaSetSelectorRow(
                        state = state.achievements,
                        onSetRaSet = onSetRaSet
                    )
                    // weight(1f, fill = false) gives the content at most the height left after the
                    // header and selector, without stretching it when it needs less.
                    RetroAchievementsContent(
                        state = state.achievements,
                        onOpenSettings = onOpenSettings,
                        onRetry = onRetry,
                        onSearchManually = onOpenLinkDialog,
                        defaultFocusRequester = initialFocusRequester,
                        showHeader = false,
                        renderLatestUnlockRow = true,
                        viewMode = state.viewMode,
                        selectedAchievementId = state.selectedAchievementId,
                        onAchievementFocused = onAchievementFocused,
                        suppressDefaultFocus = wallWidgetSelectorTrapEnabled,
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f, fill = false)
                    )
                }
            }
        }
    }
}

/**
 * Selector chips for the RetroAchievements sets compatible with the current game. Renders nothing
 * when there is at most one compatible set.
 */
@Composable
internal fun RaSetSelectorRow(
    state: RetroAchievementsUiState,
    onSetRaSet: (Int) -> Unit,
) {
    // Any state other than Loaded renders nothing.
    val loaded = state as? RetroAchievementsUiState.Loaded ?: return
    val compatibleSets = loaded.compatibleSets
    // With zero or one compatible set there is nothing to choose, so no row is shown.
    if (compatibleSets.size <= 1) return

    val soundManager = LocalSoundManager.current
    // The row scrolls sideways instead of wrapping when the chips are wider than the panel.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(
            dimensionResource(R.dimen.ra_overlay_header_label_spacing)
        ),
        verticalAlignment = Alignment.Top
    ) {
        // A chip counts as selected when its raGameId equals activeRaGameId; if none match, every
        // chip is unselected.
        compatibleSets.forEach { set ->
            val isSelected = set.raGameId == loaded.activeRaGameId
            val typeLabel = setTypeLabel(set.type)
            // The visible label and the accessibility description are both formatted from the type
            // label and the set title.
            val chipLabel = stringResource(R.string.ra_set_chip_label, typeLabel, set.title)
            val chipContentDescription = stringResource(R.string.ra_set_chip_content_description, typeLabel, set.title)
            val chipShape = RoundedCornerShape(dimensionResource(R.dimen.ra_overlay_controls_chip_corner_radius))
            // Remembered per selection state and description. It exposes the chip as a radio
            // button with its selected flag for accessibility services.
            val semanticsModifier = remember(isSelected, chipContentDescription) {
                Modifier.semantics {
                    this.role = Role.RadioButton
                    this.selected = isSelected
                    this.contentDescription = chipContentDescription
                }
            }
            // Remembered per set and callback, so the click lambda keeps the same identity across
            // recompositions and reports this chip's raGameId.
            val onSelect = remember(set, onSetRaSet) { { onSetRaSet(set.raGameId) } }
            // The focus style depends on selection: Detached for the selected chip, Attached for
            // the others.
            val chipClickableModifier = semanticsModifier
                .bringIntoViewOnChildFocus()
                .settingsInteractiveClick(
                    soundManager = soundManager,
                    shape = chipShape,
                    focusStyle = if (isSelected) {
                        SettingsControlFocusStyle.Detached
                    } else {
                        SettingsControlFocusStyle.Attached
                    },
                    onClick = onSelect
                )

            LauncherToggleChip(
                checked = isSelected,
                modifier = chipClickableModifier,
                shape = chipShape
            ) {
                Text(
                    text = chipLabel,
                    modifier = Modifier.padding(
                        horizontal = dimensionResource(R.dimen.ra_overlay_controls_chip_padding_horizontal),
                        vertical = dimensionResource(R.dimen.ra_overlay_controls_chip_padding_vertical)
                    ),
                    maxLines = 1,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}

/**
 * Maps each set type to its localized label; the when must cover every SetType value.
 */
@Composable
private fun setTypeLabel(type: RetroAchievementsUiState.SetType): String = when (type) {
    RetroAchievementsUiState.SetType.BASE -> stringResource(R.string.ra_set_type_base)
    RetroAchievementsUiState.SetType.BONUS -> stringResource(R.string.ra_set_type_bonus)
    RetroAchievementsUiState.SetType.CHALLENGE -> stringResource(R.string.ra_set_type_challenge)
    RetroAchievementsUiState.SetType.SPECIALTY -> stringResource(R.string.ra_set_type_specialty)
    RetroAchievementsUiState.SetType.EXCLUSIVE -> stringResource(R.string.ra_set_type_exclusive)
    RetroAchievementsUiState.SetType.UNKNOWN -> stringResource(R.string.ra_set_type_unknown)
}

/**
 * Wraps the summary header row with an optional logo watermark. Header data is used only when
 * achievements are Loaded; otherwise header is null and the row falls back to the game title.
 */
@Composable
internal fun AchievementOverlayHeader(
    state: GameAchievementsOverlayUiState,
    mode: GameAchievementsViewMode,
    onCycleViewMode: () -> Unit,
    onOpenLinkDialog: () -> Unit,
    onDismiss: () -> Unit,
    onOpenAchievementsInfo: () -> Unit,
    requester: FocusRequester,
    isFromWallWidget: Boolean
) {
    val loadedState = state.achievements as? RetroAchievementsUiState.Loaded
    val header = loadedState?.header
    val context = LocalContext.current
    // The watermark alpha is read from a dimen resource as a float.
    val logoAlpha = context.resources.getFloatCompat(R.dimen.ra_overlay_logo_watermark_alpha)

    // matchParentSize sizes the watermark to the box the header row defines, so the image never
    // makes the header taller.
    Box(modifier = Modifier.fillMaxWidth()) {
        // Subtle logo watermark behind the header
        state.logoUri?.let { uri ->
            AsyncImage(
                model = uri,
                contentDescription = null,
                modifier = Modifier
                    .matchParentSize(),
                contentScale = ContentScale.Fit,
                alpha = logoAlpha
            )
        }

        // The shared requester is passed as leftFromRelinkTarget, and opening from the wall widget
        // disables view-mode cycling in the header.
        SummaryHeaderRow(
            header = header,
            fallbackTitle = state.gameTitle,
            viewMode = mode,
            onCycleViewMode = onCycleViewMode,
            onOpenLinkDialog = onOpenLinkDialog,
            onRequestDismiss = onDismiss,
            onOpenAchievementsInfo = onOpenAchievementsInfo,
            leftFromRelinkTarget = requester,
            isCycleDisabled = isFromWallWidget
        )
    }
}
