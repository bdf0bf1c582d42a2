/*
 * Groups the classic style's component values into one LauncherComponents instance, so a caller
 * can switch the whole classic set through a single object.
 */
package com.obnelia.launcher.ui.designsystem.style.classic

import com.obnelia.launcher.ui.designsystem.style.LauncherComponents

val ClassicLauncherComponents = LauncherComponents(
    dpadButton = dpadButton,
    dpadNavItem = dpadNavItem,
    consoleCard = consoleCard,
    controllerHintChip = controllerHintChip,
    focusFrame = focusFrame,
    overlaySurface = overlaySurface,
    overlayBackdrop = overlayBackdrop,
    primaryButton = primaryButton,
    secondaryButton = secondaryButton,
    smallSealButton = smallSealButton,
)
