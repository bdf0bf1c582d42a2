/*
 * Renders the onboarding scaffold body. An instance is called as a composable; it registers system
 * back handling and animates between onboarding windows with AnimatedContent. Its window is the
 * target state, so during a transition the incoming content matches window while the outgoing
 * content still holds its earlier value. The content focus requester, the focus flag, the footer
 * shortcut host and the back action go only to content matching window, so a fading-out window
 * cannot take focus, footer shortcuts or back presses.
 */
package com.obnelia.launcher.ui.setup

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.managers.SetupCoordinator
import com.obnelia.launcher.managers.SetupState
import com.obnelia.launcher.ui.home.settings.SettingsFooterShortcutHost
import com.obnelia.launcher.ui.overlay.OverlayTextEditingTracker
import kotlinx.coroutines.CoroutineScope

/**
 * backActionState is held as State and read during composition, so a changed back action
 * recomposes both the back handler and the window content.
 */
internal class OnboardingScaffoldContent(
    private val backActionState: State<(() -> Unit)?>,
    private val window: OnboardingWindow,
    private val textEditingTracker: OverlayTextEditingTracker,
    private val contentFocusRequester: FocusRequester,
    private val contentHasFocus: MutableState<Boolean>,
    private val footerHost: SettingsFooterShortcutHost,
    private val setupState: SetupState,
    private val setupCoordinator: SetupCoordinator,
    private val scope: CoroutineScope,
    private val onSelectPlatformBrowser: (Boolean) -> Unit,
    private val onPickExternalRoot: (ExternalFrontendId, Uri) -> Unit,
    private val featureTourControls: FeatureTourControls,
) : @Composable (() -> Unit) -> Unit {
    @Composable
    override fun invoke(keyHandler: () -> Unit) {
        // Back handling is registered only while a back action exists; otherwise the press goes on
        // to whatever handler is below.
        BackHandler(enabled = backActionState.value != null) {
            // While text is being edited, the press is still taken but the action is skipped, so
            // back cannot leave the window mid-edit.
            if (!textEditingTracker.isEditing()) backActionState.value?.invoke()
        }
        // The incoming window fades in over 200 ms while rising from a fourteenth of its height (a
        // 700 px window starts 50 px low). The outgoing one fades out in 120 ms. SizeTransform
        // without clipping lets both draw past the bounds while the size animates.
        AnimatedContent(
            targetState = window,
            modifier = Modifier.fillMaxSize(),
            transitionSpec = {
                (fadeIn(animationSpec = tween(200), initialAlpha = 0f) +
                    slideInVertically(animationSpec = tween(200)) { it / 14 }
                ).togetherWith(
                    fadeOut(animationSpec = tween(120), targetAlpha = 0f),
                ).using(SizeTransform(clip = false))
            },
            label = "onboarding-window",
        ) { target ->
            // Only the window being shown gets the shared focus requester; an outgoing one keeps its own.
            val activeFocusRequester = if (target == window) contentFocusRequester else remember { FocusRequester() }
            // Only the current window writes its focus into contentHasFocus, so the outgoing
            // window losing focus does not clear the flag.
            Box(
                modifier = if (target == window) Modifier
                    .onFocusChanged { contentHasFocus.value = it.hasFocus } else Modifier,
                contentAlignment = Alignment.TopStart,
            ) {
                // Only the current window sees a footer host through LocalOnboardingFooterHost;
                // outgoing content gets null.
                CompositionLocalProvider(
                    LocalOnboardingFooterHost provides if (target == window) footerHost else null,
                ) {
                    // The back action is likewise passed only to the current window. Outgoing
                    // content gets null and keeps its own remembered focus requester.
                    OnboardingWindowContent(
                        target,
                        setupState,
                        setupCoordinator,
                        scope,
                        onSelectPlatformBrowser,
                        onPickExternalRoot,
                        featureTourControls,
                        if (target == window) backActionState.value else null,
                        activeFocusRequester,
                    )
                }
            }
        }
    }
}
