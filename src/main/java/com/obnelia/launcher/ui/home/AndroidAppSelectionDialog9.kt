/*
 * Draws a modal dialog over a dimmed backdrop, and one shared animated scale value drives both its
 * fade and its zoom. The backdrop handles taps and the cancel and apply button shortcuts, and
 * stops directional focus from leaving the dialog. The inner surface swallows its own taps and
 * reports through contentHasFocus whether focus is inside it. The text, state, view model and
 * focus requesters all pass straight to AndroidAppSelectionDialogContent, whose close and apply
 * callbacks reuse the dismiss and apply functions given here.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.designsystem.style.LauncherOverlaySurface
import com.obnelia.launcher.ui.home.settings.SettingsButtonShortcutAction
import com.obnelia.launcher.ui.home.settings.settingsButtonShortcutActions

/**
 * Every input is a constructor value, and the dialog is drawn by calling the instance. The caller
 * owns the Animatable and the mutable states; this class only reads scale and the confirm flag,
 * and only writes contentHasFocus.
 */
internal class AndroidAppSelectionDialog9(
    private val scale: Animatable<Float, AnimationVector1D>,
    private val cancelShortcut: SettingsButtonShortcutAction,
    private val applyShortcut: SettingsButtonShortcutAction,
    private val discardAndDismiss: () -> Unit,
    private val showShortcutRemovalConfirmDialog: MutableState<Boolean>,
    private val sentinelFocusRequester: FocusRequester,
    private val dialogWidthFraction: Float,
    private val contentHasFocus: MutableState<Boolean>,
    private val title: String,
    private val description: String,
    private val hasPendingShortcutRemovals: Boolean,
    private val pendingShortcutRemovals: List<String>,
    private val appGridColumnCount: Int,
    private val uiState: State<AndroidAppSelectionUiState>,
    private val viewModel: AndroidAppSelectionViewModel,
    private val soundManager: SoundManager,
    private val useCompactAppGrid: Boolean,
    private val firstAppFocusRequester: FocusRequester,
    private val cancelFocusRequester: FocusRequester,
    private val requestApplyAndDismiss: () -> Unit,
    private val applyFocusRequester: FocusRequester
) {
    @OptIn(ExperimentalComposeUiApi::class)
    @Composable
    operator fun invoke() {
                            // The scale is read once, and the same number feeds both the backdrop
                            // tint and the surface transform, so the two animate in step. For
                            // example, 0.6 gives a backdrop alpha of 0.3 and a surface drawn at
                            // 60% size and opacity.
                            val currentScale = scale.value
                            // Both the cancel and the apply shortcut are registered on the
                            // backdrop, and the enabled flag turns them off while the removal
                            // confirmation dialog is showing.
                            val cancelActions = listOf(cancelShortcut, applyShortcut)
                            val modalDialogInputModifier =
                                Modifier
                                    .fillMaxSize()
                                    .background(Color.Black.copy(alpha = currentScale * 0.5f))
                                    .settingsButtonShortcutActions(
                                        actions = cancelActions,
                                        enabled = !showShortcutRemovalConfirmDialog.value,
                                    ).focusProperties {
                                        // Returning Cancel when focus tries to leave this group
                                        // keeps directional navigation inside the modal, so focus
                                        // cannot move to whatever lies behind it.
                                        exit = { FocusRequester.Cancel }
                                    }
                                    .focusGroup()
                                    .focusable()
                                    .pointerInput(Unit) {
                                        // A tap on the backdrop discards and closes, the same
                                        // action the content uses for close.
                                        detectTapGestures(onTap = { discardAndDismiss() })
                                    }
                            Box(
                                modifier = modalDialogInputModifier,
                                contentAlignment = Alignment.Center,
                            ) {
                                // Zero-size focusable sentinel that can hold focus inside the dialog.
                                Box(
                                    modifier =
                                        Modifier
                                            .size(0.dp)
                                            .focusRequester(sentinelFocusRequester)
                                            .focusable(),
                                )
                                // Padding comes before fillMaxHeight, so the vertical margin stays
                                // between the surface and the screen edges. The width is the given
                                // fraction of the backdrop, so 0.8 leaves 10% on each side once
                                // centered. The focus listener sets contentHasFocus whenever the
                                // surface or any child holds focus.
                                LauncherOverlaySurface(
                                    modifier =
                                        Modifier
                                            .padding(vertical = dimensionResource(R.dimen.android_app_selection_dialog_vertical_margin))
                                            .fillMaxWidth(dialogWidthFraction)
                                            .fillMaxHeight()
                                            .graphicsLayer {
                                                scaleX = currentScale
                                                scaleY = currentScale
                                                alpha = currentScale
                                                // Scaling about the center keeps the surface
                                                // centered as it grows or shrinks; at scale 0 it is
                                                // both zero-sized and fully transparent.
                                                transformOrigin = TransformOrigin.Center
                                            }.onFocusChanged { contentHasFocus.value = it.hasFocus }
                                            // Consumes taps so they don't reach the dismissing backdrop.
                                            .pointerInput(Unit) {
                                                detectTapGestures { }
                                            },
                                    shape =
                                        RoundedCornerShape(dimensionResource(R.dimen.android_app_selection_dialog_corner_radius)),
                                    shadowElevation = dimensionResource(R.dimen.android_app_selection_dialog_shadow_elevation),
                                ) {
                                    // Close reuses discardAndDismiss, matching a backdrop tap,
                                    // while apply goes through requestApplyAndDismiss; the three
                                    // focus requesters are passed down unchanged.
                                    AndroidAppSelectionDialogContent(
                                        title = title,
                                        description = description,
                                        hasPendingShortcutRemovals = hasPendingShortcutRemovals,
                                        pendingShortcutRemovals = pendingShortcutRemovals,
                                        appGridColumnCount = appGridColumnCount,
                                        uiState = uiState,
                                        viewModel = viewModel,
                                        soundManager = soundManager,
                                        useCompactAppGrid = useCompactAppGrid,
                                        firstAppFocusRequester = firstAppFocusRequester,
                                        onClose = discardAndDismiss,
                                        cancelFocusRequester = cancelFocusRequester,
                                        cancelShortcut = cancelShortcut,
                                        onApply = requestApplyAndDismiss,
                                        applyFocusRequester = applyFocusRequester,
                                        applyShortcut = applyShortcut,
                                    )
                                }
                            }
    }
}
