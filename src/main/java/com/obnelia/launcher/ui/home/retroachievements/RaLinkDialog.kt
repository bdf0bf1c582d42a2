/*
 * Renders the RetroAchievements manual-link picker as a centered gamepad overlay with a ROM
 * header, a loading, error or candidate-list body, and cancel, unlink and pick buttons.
 * RaLinkDialog sizes the overlay from resource ratios, computes whether a pick can be confirmed,
 * and passes state, focus requesters and callbacks to RaLinkDialogOverlayContent. DialogHeader,
 * LoadingBody, ErrorBody, CandidateList, CandidateRow and FooterButtons are internal pieces for
 * that content. The chosen candidate and the link itself are not stored here: every selection,
 * filter, retry, confirm or unlink goes out through a callback and returns as a new
 * RaLinkDialogUiState. On entry, focus is pulled off the previous screen and sent to
 * filterFocusRequester, with containerFocusRequester as the fallback.
 */
package com.obnelia.launcher.ui.home.retroachievements

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.data.entities.RaSetType
import com.obnelia.launcher.domain.usecase.retroachievements.RaManualLinkCandidate
import com.obnelia.launcher.ui.home.gameoptions.requestOnResume
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.home.settings.SettingsActionButtonRow
import com.obnelia.launcher.ui.home.settings.SettingsButtonShortcutAction
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.settingsTileInteractiveFocus
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import com.obnelia.launcher.utils.getFloatCompat

/**
 * Manual link picker for RetroAchievements, hosted inside the shared
 * overlay shell [GamepadOverlayShell].
 */
@Composable
fun RaLinkDialog(
    state: RaLinkDialogUiState,
    onDismiss: () -> Unit,
    onFilterChanged: (String) -> Unit,
    onSelectCandidate: (Int) -> Unit,
    onConfirmSelection: () -> Unit,
    onUnlink: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val view = LocalView.current
    // Recomputed only when the context changes; it stays null when no Activity sits in the
    // context's wrapper chain, and every decorView call below is then skipped through the safe
    // calls.
    val decorView = remember(context) { context.findActivity()?.window?.decorView }
    val focusManager = LocalFocusManager.current
    val overlayResources = context.resources
    // Both ratios are fractions of the available space: fillMaxWidth takes the width ratio, and
    // the height ratio multiplies BoxWithConstraints' maxHeight further down.
    val widthRatio = overlayResources.getFloatCompat(R.dimen.ra_overlay_width_ratio)
    val heightRatio = overlayResources.getFloatCompat(R.dimen.ra_overlay_height_ratio)

    val filterFocusRequester = remember { FocusRequester() }
    val containerFocusRequester = remember { FocusRequester() }
    val inputModeManager = LocalInputModeManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    // Shared with the overlay content, which presumably sets it; each time it turns false the
    // second effect below asks for the initial focus again.
    val dialogHasFocus = remember { mutableStateOf(false) }
    // Requires no submission in flight, a non-null selection, and a selection different from the
    // current link. With selection 42 and link null it is true; with selection 42 and link 42 it
    // is false, so re-picking the linked game is never offered.
    val canConfirm = state.canConfirmSelection()

    // Keyed on Unit, so this runs once when the dialog enters composition and is not restarted by
    // later state updates.
    LaunchedEffect(Unit) {
        // Take focus away from the previous screen, switch to keyboard input
        // mode and hide the soft keyboard before focusing the dialog.
        focusManager.clearFocus(force = true)
        // Both the window's decor view and the Compose host view request focus, in touch and
        // normal form, before the input mode switches to Keyboard so focus indication follows key
        // and gamepad navigation.
        decorView?.requestFocus()
        decorView?.requestFocusFromTouch()
        view.requestFocusFromTouch()
        view.requestFocus()
        inputModeManager.requestInputMode(InputMode.Keyboard)
        keyboard?.hide()
        requestInitialDialogFocus(filterFocusRequester, containerFocusRequester)
    }
    // dialogHasFocus starts false, so this also runs on first composition alongside the effect
    // above; afterwards it re-runs only when the value flips, and acts only when it becomes false.
    LaunchedEffect(dialogHasFocus.value) {
        if (!dialogHasFocus.value) {
            requestInitialDialogFocus(filterFocusRequester, containerFocusRequester)
        }
    }

    // Called on every composition of the dialog, with the same filter requester the entry effects
    // target first.
    filterFocusRequester.requestOnResume()

    // BoxWithConstraints supplies maxHeight for the height cap. Example: with 600dp available and
    // a height ratio of 0.8, the overlay is capped at 480dp; the width is the ratio of the full
    // width, but never beyond the max-width dimension.
    BoxWithConstraints(modifier.fillMaxSize()) {
        GamepadOverlayShell(
            onDismiss = onDismiss,
            defaultFocusRequester = filterFocusRequester,
            animation = OverlayAnimation.CenterScale(),
            alignment = Alignment.Center,
            modifier = Modifier
                .fillMaxWidth(widthRatio)
                .widthIn(max = dimensionResource(R.dimen.ra_overlay_max_width))
                .heightIn(max = maxHeight * heightRatio),
            cornerRadius = dimensionResource(R.dimen.ra_overlay_corner_radius),
            tonalElevation = dimensionResource(R.dimen.ra_overlay_tonal_elevation)
        ) {
            // The content's onDismiss is the lambda parameter the shell hands in, not the outer
            // onDismiss; the cancel path goes through whatever the shell wraps around it.
            RaLinkDialogOverlayContent(
                state = state,
                canConfirmSelection = canConfirm,
                onConfirmSelection = onConfirmSelection,
                onUnlink = onUnlink,
                containerFocusRequester = containerFocusRequester,
                dialogHasFocus = dialogHasFocus,
                filterFocusRequester = filterFocusRequester,
                onRetry = onRetry,
                onFilterChanged = onFilterChanged,
                onSelectCandidate = onSelectCandidate,
                onDismiss = it,
            )
        }
    }
}

/**
 * Suspends between attempts, so it must run in a coroutine tied to a frame clock, as the
 * LaunchedEffect callers provide.
 */
private suspend fun requestInitialDialogFocus(
    primaryRequester: FocusRequester,
    fallbackRequester: FocusRequester
) {
    // Try the primary requester once per frame, then fall back.
    repeat(8) {
        // Each attempt first waits for the next frame. If the primary target is attached by the
        // third frame, the third call succeeds and the function returns. After eight failed frames
        // the fallback gets a single request, whose result is ignored.
        withFrameNanos { }
        if (primaryRequester.safeRequestFocus()) return
    }
    fallbackRequester.safeRequestFocus()
}

/**
 * Walks baseContext links until it reaches an Activity. A context that is neither an Activity nor
 * a ContextWrapper ends the walk with null.
 */
private fun Context.findActivity(): Activity? {
    var current: Context? = this
    while (current !is Activity) {
        if (current !is ContextWrapper) return null
        current = current.baseContext
    }
    return current
}

@Composable
internal fun DialogHeader(state: RaLinkDialogUiState) {
    Column(
        verticalArrangement = Arrangement
            .spacedBy(dimensionResource(R.dimen.ra_link_dialog_header_spacing))
    ) {
        Row(
            horizontalArrangement = Arrangement
                .spacedBy(dimensionResource(R.dimen.ra_link_dialog_header_label_spacing)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Filled.Search,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
                modifier = Modifier
                    .size(dimensionResource(R.dimen.ra_link_dialog_header_icon_size))
            )
            Text(
                text = stringResource(R.string.ra_link_dialog_title),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.primary
            )
        }
        // The ROM title is held to one line with an ellipsis so a long name cannot push the
        // subtitle and body down.
        Text(
            text = state.romTitle,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // The console name is formatted into the subtitle string resource, so the resource must
        // accept one argument.
        Text(
            text = stringResource(R.string.ra_link_dialog_subtitle, state.consoleName),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

@Composable
internal fun LoadingBody() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(
                dimensionResource(R.dimen.ra_link_dialog_body_message_spacing)
            )
        ) {
            CircularProgressIndicator()
            Text(
                text = stringResource(R.string.ra_link_dialog_loading),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * Shows the given message as is under a fixed title; the retry button calls onRetry directly and
 * holds no state of its own.
 */
@Composable
internal fun ErrorBody(
    message: String,
    onRetry: () -> Unit
) {
    val soundManager = LocalSoundManager.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = dimensionResource(R.dimen.ra_link_dialog_error_padding)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.ra_link_dialog_error_title),
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface
        )
        Spacer(Modifier.height(dimensionResource(R.dimen.ra_link_dialog_body_message_spacing)))
        Text(
            text = message,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.height(dimensionResource(R.dimen.ra_link_dialog_footer_spacing)))
        SettingsFilledActionButton(
            text = stringResource(R.string.ra_link_dialog_retry),
            icon = Icons.Filled.Search,
            soundManager = soundManager,
            onClick = onRetry
        )
    }
}

@Composable
internal fun CandidateList(
    candidates: List<RaManualLinkCandidate>,
    selectedRaGameId: Int?,
    currentlyLinkedRaGameId: Int?,
    onSelectCandidate: (Int) -> Unit
) {
    // Returns before any list state is remembered, so when candidates later arrive, the scroll
    // state and focus requesters below start fresh.
    if (candidates.isEmpty()) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.ra_link_dialog_empty),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        return
    }

    val listState = rememberLazyListState()
    // One focus requester per candidate id, kept across recompositions.
    val focusRequesters = remember { mutableMapOf<Int, FocusRequester>() }
    // Scroll to the currently linked candidate; without one the list stays
    // at the top.
    androidx.compose.runtime.LaunchedEffect(candidates, currentlyLinkedRaGameId) {
        // A null current link, or a linked id missing from candidates (indexOfFirst gives -1 and
        // takeIf turns it into null), leaves the effect without scrolling. Example: linked id 7 at
        // index 3 scrolls to item 3. The effect restarts whenever the candidate list or the linked
        // id changes.
        val anchorIndex = currentlyLinkedRaGameId
            ?.let { id -> candidates.indexOfFirst { it.raGameId == id } }
            ?.takeIf { it >= 0 } ?: return@LaunchedEffect
        // Suspends until the next frame before scrolling.
        withFrameNanos { }
        listState.scrollToItem(anchorIndex)
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(
            vertical = dimensionResource(R.dimen.ra_link_dialog_item_spacing)
        ),
        verticalArrangement = Arrangement.spacedBy(
            dimensionResource(R.dimen.ra_link_dialog_item_spacing)
        )
    ) {
        // raGameId is the item key, so ids must be unique in candidates; LazyColumn rejects
        // duplicate keys. The key also keeps rows and their scroll position tied to ids when the
        // filter reorders the list.
        items(
            candidates,
            key = { it.raGameId }
        ) { candidate ->
            CandidateRow(
                candidate = candidate,
                isSelected = candidate.raGameId == selectedRaGameId,
                isCurrentlyLinked = candidate.raGameId == currentlyLinkedRaGameId,
                focusRequester = focusRequesters.getOrPut(candidate.raGameId) { FocusRequester() },
                onSelect = { onSelectCandidate(candidate.raGameId) }
            )
        }
    }
}

@Composable
internal fun CandidateRow(
    candidate: RaManualLinkCandidate,
    isSelected: Boolean,
    isCurrentlyLinked: Boolean,
    focusRequester: FocusRequester,
    onSelect: () -> Unit
) {
    val soundManager = LocalSoundManager.current
    val inputModeManager = LocalInputModeManager.current
    val shape = RoundedCornerShape(dimensionResource(R.dimen.ra_link_dialog_item_corner_radius))
    // Border and container colors depend on both flags, while the text colors treat selected or
    // linked as one highlighted state. The badge color is derived from the resolved container
    // color so it reads against that background.
    val borderColor = raCandidateRowBorderColor(isSelected, isCurrentlyLinked)
    val containerColor = raCandidateRowContainerColor(isSelected, isCurrentlyLinked)
    val contentColors = raCandidateRowContentColors(isSelected = isSelected || isCurrentlyLinked)
    val linkedBadgeColor = raCandidateCurrentBadgeContentColor(containerColor)

    val interactionSource = remember { MutableInteractionSource() }
    // The Surface is transparent and the Row paints containerColor, so the rounded border sits
    // outside the row's own background; indication is null because focus feedback comes from
    // settingsTileInteractiveFocus.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .settingsTileInteractiveFocus(
                soundManager,
                focusStyle = SettingsControlFocusStyle.Detached
            )
            .focusRequester(focusRequester)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = {
                    inputModeManager.requestInputMode(InputMode.Keyboard)
                    onSelect()
                    // Re-claim focus for this row after the selection.
                    focusRequester.safeRequestFocus()
                }
            ),
        shape = shape,
        color = Color.Transparent,
        border = BorderStroke(
            width = dimensionResource(R.dimen.ra_achievement_card_border_width),
            color = borderColor
        )
    ) {
        Row(
            modifier = Modifier
                .background(containerColor)
                .padding(
                    horizontal = dimensionResource(R.dimen.ra_link_dialog_item_padding_horizontal),
                    vertical = dimensionResource(R.dimen.ra_link_dialog_item_padding_vertical)
                ),
            horizontalArrangement = Arrangement
                .spacedBy(dimensionResource(R.dimen.ra_link_dialog_item_content_spacing)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the title all width the id and badge leave, so those two keep their
            // natural size while the title wraps to at most two lines. Only selection, not the
            // current link, makes it semibold.
            Text(
                text = candidate.linkDialogTitle(),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                color = contentColors.title,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = stringResource(R.string.ra_link_dialog_item_id, candidate.raGameId),
                style = MaterialTheme.typography.labelMedium,
                color = contentColors.metadata
            )
            // RoundedCornerShape(50) is a percentage of the badge's size, giving fully rounded
            // ends; its fill is the unlocked border color at 18 percent alpha.
            if (isCurrentlyLinked) {
                // Inline text badge to flag the row that is currently linked.
                Text(
                    text = stringResource(R.string.ra_link_dialog_current_badge),
                    style = MaterialTheme.typography.labelSmall,
                    color = linkedBadgeColor,
                    modifier = Modifier
                        .background(
                            color = RaUnlockedBorderColor
                                .copy(alpha = 0.18f),
                            shape = RoundedCornerShape(50)
                        )
                        .padding(horizontal = 8.dp, vertical = 2.dp)
                )
            }
        }
    }
}

@Composable
private fun RaManualLinkCandidate.linkDialogTitle(): String {
    // The when covers every RaSetType, so a new enum value stops compilation here until it gets a
    // label or null. Example: a BONUS set titled T becomes the bonus label, a middle dot, then T;
    // UNKNOWN shows T alone.
    val typeLabel = when (setType) {
        RaSetType.BASE -> stringResource(R.string.ra_set_type_base)
        RaSetType.BONUS -> stringResource(R.string.ra_set_type_bonus)
        RaSetType.CHALLENGE -> stringResource(R.string.ra_set_type_challenge)
        RaSetType.SPECIALTY -> stringResource(R.string.ra_set_type_specialty)
        RaSetType.EXCLUSIVE -> stringResource(R.string.ra_set_type_exclusive)
        RaSetType.UNKNOWN -> null
    }
    return if (typeLabel != null) {
        "$typeLabel · $title"
    } else {
        title
    }
}

@Composable
internal fun FooterButtons(
    state: RaLinkDialogUiState,
    canConfirm: Boolean,
    cancelShortcutAction: SettingsButtonShortcutAction,
    pickShortcutAction: SettingsButtonShortcutAction,
    unlinkShortcutAction: SettingsButtonShortcutAction,
    onDismiss: () -> Unit,
    onConfirmSelection: () -> Unit,
    onUnlink: () -> Unit
) {
    // Each button has weight(1f), so the row splits evenly: two buttons at half width with no
    // current link, three at a third each when unlink is shown.
    val soundManager = LocalSoundManager.current
    SettingsActionButtonRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement
            .spacedBy(dimensionResource(R.dimen.ra_link_dialog_footer_spacing))
    ) {
        SettingsOutlinedActionButton(
            text = stringResource(R.string.ra_link_dialog_cancel),
            icon = Icons.Filled.Close,
            soundManager = soundManager,
            prompt = cancelShortcutAction.hintPrompt,
            onClick = onDismiss,
            modifier = Modifier.weight(1f)
        )
        // Unlink is offered only when something is linked, and it is disabled, not hidden, while a
        // submission is in progress; cancel stays enabled at all times.
        if (state.currentlyLinkedRaGameId != null) {
            SettingsFilledActionButton(
                text = stringResource(R.string.ra_link_dialog_unlink),
                icon = Icons.Filled.LinkOff,
                soundManager = soundManager,
                prompt = unlinkShortcutAction.hintPrompt,
                enabled = !state.isSubmitting,
                onClick = onUnlink,
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.weight(1f)
            )
        }
        // Enabled only by canConfirm, which the caller computes with canConfirmSelection in
        // RaLinkDialog.
        SettingsFilledActionButton(
            text = stringResource(R.string.ra_link_dialog_pick),
            icon = Icons.Filled.Check,
            soundManager = soundManager,
            prompt = pickShortcutAction.hintPrompt,
            enabled = canConfirm,
            onClick = onConfirmSelection,
            modifier = Modifier.weight(1f)
        )
    }
}

/** True when the picker has a usable, distinct selection to commit. */
private fun RaLinkDialogUiState.canConfirmSelection(): Boolean =
    !isSubmitting &&
        selectedRaGameId != null &&
        selectedRaGameId != currentlyLinkedRaGameId
