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
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.home.ViewModeOption
import com.obnelia.launcher.ui.home.settings.SettingsPlatformScopeActionButton

@Suppress("LongMethod")
private class ViewModeSelectorContent<T>(
    private val options: List<ViewModeOption<T>>,
    private val headerSettingsFocusRequester: FocusRequester,
    private val itemFocusRequesters: Array<FocusRequester>,
    private val selectedIndex: Int,
    private val onOpenModeSettings: (T) -> Unit,
    private val onSaveForPlatformOnly: ((T) -> Unit)?,
    private val platformName: String?,
    private val effectiveMode: T,
    private val pendingModeState: MutableState<T?>,
    private val isDeferredMode: Boolean,
    private val currentMode: T,
    private val onModeSelected: (T) -> Unit,
    private val onPreviewMode: ((T?) -> Unit)?,
    private val onDismiss: () -> Unit,
    private val applyFocusRequester: FocusRequester,
) {
    @Composable
    operator fun invoke(
        requestDismiss: () -> Unit,
    ) {
        val soundManager = LocalSoundManager.current
        val popupPaddingVertical = dimensionResource(R.dimen.view_mode_popup_padding_vertical)
        Column(
            modifier = Modifier.padding(vertical = popupPaddingVertical),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The settings shortcut belongs only to the active mode, and only while nothing is
            // staged. Once a different mode is pending, the button is hidden, because it would
            // open settings for a mode about to be replaced.
            val currentSettingsOption =
                options.firstOrNull {
                    it.mode == effectiveMode &&
                        it.hasSettings &&
                        pendingModeState.value == null
                }
            val showSettingsButton = currentSettingsOption != null
            // getOrNull leaves the header with no up-neighbour when selectedIndex is out of range,
            // for example when no option matches. Indexing by row below assumes
            // itemFocusRequesters is at least as long as options.
            val headerFocusNeighbor = itemFocusRequesters.getOrNull(selectedIndex)

            // The popup is dismissed before the settings screen is opened for the option found
            // above.
            ViewModeSelectorHeader(
                showSettingsButton = showSettingsButton,
                headerSettingsFocusRequester = headerSettingsFocusRequester,
                upTarget = headerFocusNeighbor,
                soundManager = soundManager,
                onSettingsClick = {
                    requestDismiss()
                    currentSettingsOption?.let { option ->
                        onOpenModeSettings(option.mode)
                    }
                },
            )

            // ── Option rows ──────────────────────────────────────────────────
            options.forEachIndexed { index, item ->
                val isSelected = item.mode == effectiveMode
                val onItemClick = {
                    if (isDeferredMode && item.mode != pendingModeState.value) {
                        // In deferred mode a tap only stages a choice. Tapping the current mode
                        // clears the staged value back to null, so null always means "no change".
                        // Tapping the item that is already staged falls through to the else
                        // branch, which commits it and closes the popup.
                        pendingModeState.value = if (item.mode == currentMode) null else item.mode
                    } else {
                        onModeSelected(item.mode)
                        requestDismiss()
                    }
                }

                ViewModeSelectorItem(
                    label = item.label,
                    icon = item.icon,
                    isSelected = isSelected,
                    onClick = onItemClick,
                    showConfigureButton =
                        item.mode == effectiveMode &&
                            item.hasSettings &&
                            pendingModeState.value == null,
                    soundManager = soundManager,
                    focusRequester = itemFocusRequesters[index],
                    configureFocusRequester = headerSettingsFocusRequester,
                )
            }

            val pendingMode = pendingModeState.value
            // The save-for-platform button appears only when a mode is staged, a platform callback
            // exists and a platform name is known.
            AnimatedVisibility(
                visible = pendingMode != null && onSaveForPlatformOnly != null && platformName != null,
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
                val outerPadding =
                    dimensionResource(
                        R.dimen.view_mode_popup_item_outer_padding_horizontal,
                    )
                val view = LocalView.current

                SettingsPlatformScopeActionButton(
                    text =
                        stringResource(
                            R.string.view_mode_save_for_platform_only,
                            platformName ?: "",
                        ),
                    onClick = {
                        val selectedMode = pendingMode
                        if (selectedMode != null && onSaveForPlatformOnly != null) {
                            onSaveForPlatformOnly(selectedMode)
                            // The preview is reset to null after saving and before the popup
                            // closes.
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
                                // onFocusChanged also fires when focus is lost, so the tick plays
                                // only when focus is gained.
                                if (it.hasFocus) {
                                    view.performHapticFeedback(
                                        android.view.HapticFeedbackConstants.CLOCK_TICK,
                                    )
                                }
                            },
                    focusRequester = applyFocusRequester,
                    textStyle = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    horizontalPadding = 32.dp,
                )
            }
        }
    }
}
