/*
 * Renders a view-mode picker popup: a header that can open the settings of the displayed mode, one
 * focusable row per option, and an animated button that saves a staged mode for the platform only.
 * When headerEnabled is false, a row tap commits the mode at once. When it is true, a tap only
 * stages the mode in focusedRadioModeState. A non-null staged value disables the settings header,
 * stops rows from moving right, and reveals the save button. The caller supplies the focus
 * requesters, so the header, the selected row and the save button can point at each other for
 * directional focus.
 */
package com.obnelia.launcher.ui.home.debug

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.home.ViewModeOption
import com.obnelia.launcher.ui.home.settings.SettingsPlatformScopeActionButton

/**
 * Expects rowFocusers to have an entry for every option index. selectedRowPosition only picks the
 * header's neighbour, so it may be out of range.
 */
@Suppress("LongMethod")
@Composable
internal fun <T> ViewModeSelectorOverlayContent(
    options: List<ViewModeOption<T>>,
    headerFocuser: FocusRequester,
    rowFocusers: Array<FocusRequester>,
    selectedRowPosition: Int,
    onOpenModeSettings: (T) -> Unit,
    onHeaderAction: ((T) -> Unit)?,
    headerLabel: String?,
    displayedMode: T?,
    focusedRadioModeState: MutableState<T?>,
    headerEnabled: Boolean,
    selectedMode: T?,
    onModeSelected: (T) -> Unit,
    onPreviewMode: ((T?) -> Unit)?,
    onDismiss: () -> Unit,
    selectedRowFocuser: FocusRequester,
    requestDismiss: () -> Unit,
) {
    // Read once here and passed to the header, every row and the save button.
    val soundManager = LocalSoundManager.current
    val popupPaddingVertical = dimensionResource(R.dimen.view_mode_popup_padding_vertical)
    Column(
        modifier = Modifier.padding(vertical = popupPaddingVertical),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Finds the displayed mode's option only if it has settings and nothing is staged. For
        // example, with B staged while A is displayed, the state is non-null, so the result is
        // null and the header is disabled.
        val currentSettingsOption =
            options.firstOrNull {
                it.mode == displayedMode &&
                    it.hasSettings &&
                    focusedRadioModeState.value == null
            }
        val showSettingsButton = currentSettingsOption != null
        // getOrNull leaves the header with no up-neighbour when selectedRowPosition is out of range,
        // for example when no option matches. Indexing by row below assumes
        // rowFocusers is at least as long as options.
        val headerFocusNeighbor = rowFocusers.getOrNull(selectedRowPosition)

        // The popup is dismissed first, then settings open only if an option with settings was
        // found. Otherwise the action just closes the popup.
        ViewModeSelectorHeader(
            enabled = showSettingsButton,
            headerFocuser = headerFocuser,
            selectedRowFocuser = headerFocusNeighbor,
            soundManager = soundManager,
            onHeaderAction = {
                requestDismiss()
                currentSettingsOption?.let { option ->
                    onOpenModeSettings(option.mode)
                }
            },
        )

        // ── Option rows ──────────────────────────────────────────────────
        options.forEachIndexed { index, item ->
            val isSelected = item.mode == displayedMode
            // Trace with headerEnabled, selectedMode A and nothing staged: tapping B stages B,
            // tapping B again commits B and dismisses, and tapping A then stages null. When
            // headerEnabled is false, every tap commits and dismisses.
            val onItemClick = {
                if (headerEnabled && item.mode != focusedRadioModeState.value) {
                    // In deferred mode (headerEnabled: the mode can also be saved for the platform
                    // alone) a tap only stages a choice. Tapping the current mode
                    // clears the staged value back to null, so null always means "no change".
                    // Tapping the item that is already staged falls through to the else
                    // branch, which commits it and closes the popup.
                    focusedRadioModeState.value = if (item.mode == selectedMode) null else item.mode
                } else {
                    onModeSelected(item.mode)
                    requestDismiss()
                }
            }

            // Uses the same test as currentSettingsOption, so only the displayed row whose mode
            // has settings can hand focus right to the header, and only while nothing is staged.
            ViewModeSelectorItem(
                label = item.label,
                icon = item.icon,
                selected = isSelected,
                onClick = onItemClick,
                canMoveRight =
                    item.mode == displayedMode &&
                        item.hasSettings &&
                        focusedRadioModeState.value == null,
                soundManager = soundManager,
                itemFocuser = rowFocusers[index],
                rightFocuser = headerFocuser,
            )
        }

        // Captured at composition, and the save button's click handler uses this snapshot rather
        // than rereading the state.
        val pendingMode = focusedRadioModeState.value
        // Needs a staged mode plus both a header action and a label. It opens over 200 ms and
        // closes over 150 ms, anchored to the top edge so rows above stay still.
        AnimatedVisibility(
            visible = pendingMode != null && onHeaderAction != null && headerLabel != null,
            enter =
                expandVertically(
                    animationSpec =
                        tween(
                            200,
                            easing = FastOutSlowInEasing,
                        ),
                    expandFrom = Alignment.Top,
                ) + fadeIn(tween(200)),
            exit =
                shrinkVertically(
                    animationSpec =
                        tween(
                            150,
                            easing = FastOutSlowInEasing,
                        ),
                    shrinkTowards = Alignment.Top,
                ) + fadeOut(tween(150)),
        ) {
            // Horizontal inset matches the rows; the top gap reuses the popup's vertical padding.
            val outerPadding =
                dimensionResource(
                    R.dimen.view_mode_popup_item_outer_padding_horizontal,
                )
            val view = LocalView.current

            // The label is formatted into the string resource, with an empty string when
            // headerLabel is null.
            SettingsPlatformScopeActionButton(
                text =
                    stringResource(
                        R.string.view_mode_save_for_platform_only,
                        headerLabel ?: "",
                    ),
                onClick = {
                    val selectedMode = pendingMode
                    if (selectedMode != null && onHeaderAction != null) {
                        // Does nothing unless a mode is staged and the action exists. Otherwise it
                        // saves for the platform, clears any preview by passing null, and closes
                        // through onDismiss rather than requestDismiss.
                        onHeaderAction(selectedMode)
                        onPreviewMode?.invoke(null)
                        onDismiss()
                    }
                },
                soundManager = soundManager,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(
                            start = outerPadding,
                            top = popupPaddingVertical,
                            end = outerPadding,
                        )
                        .onFocusChanged {
                            // Ticks only when focus arrives, not when it leaves.
                            if (it.hasFocus) {
                                view.performHapticFeedback(
                                    android.view.HapticFeedbackConstants.CLOCK_TICK,
                                )
                            }
                        },
                requester = selectedRowFocuser,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
            )
        }
    }
}
