/*
 * Adapts Compose key events for the onboarding scaffold. Only key-down events pass through. Their
 * native key code and repeat count, with the current editing flag and back action, go to
 * handleOnboardingScaffoldKeyDown, whose Boolean becomes the consumed result.
 */
package com.obnelia.launcher.ui.setup

import androidx.compose.runtime.State
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import com.obnelia.launcher.managers.SetupCoordinator
import com.obnelia.launcher.ui.home.settings.SettingsFooterShortcutHost
import com.obnelia.launcher.ui.overlay.OverlayTextEditingTracker

internal class OnboardingScaffoldKeyHandler(
    private val window: OnboardingWindow,
    private val textEditingTracker: OverlayTextEditingTracker,
    private val setupCoordinator: SetupCoordinator,
    private val footerHost: SettingsFooterShortcutHost,
    private val backActionState: State<(() -> Unit)?>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up and other event types return false, leaving them unconsumed for other handlers.
        if (event.type != KeyEventType.KeyDown) return false
        val native = event.nativeKeyEvent
        // The editing state and back action are read when each event arrives, not at construction,
        // so every press sees current values.
        return handleOnboardingScaffoldKeyDown(
            native.keyCode,
            native.repeatCount,
            window,
            textEditingTracker.isEditing(),
            backActionState.value,
            setupCoordinator,
            footerHost,
        )
    }
}
