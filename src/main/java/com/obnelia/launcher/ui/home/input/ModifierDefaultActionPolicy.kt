/*
 * Maps key codes and held modifier keys to launcher actions. Both InputState and SettingsUiState
 * are first copied into one LauncherButtonBindingState, so resolveLauncherButtonAction reads the
 * bindings the same way from either source. resolveDeferredModifierDefaultAction decides what a
 * modifier does when nothing else used it: Select opens options chosen by the browsing context,
 * and Start reuses the button resolver with its own key code. shouldConsumeUnusedModifierRelease
 * separately decides whether such a release is swallowed.
 */
package com.obnelia.launcher.ui.home.input

import com.obnelia.launcher.input.ModifierKey
import com.obnelia.launcher.ui.home.SettingsUiState

fun InputState.toLauncherButtonBindingState(): LauncherButtonBindingState =
    LauncherButtonBindingState(
        openSettingsBinding = openSettingsBinding,
        openAppDrawerBinding = openAppDrawerBinding,
        openVirtualScreenBinding = openVirtualScreenBinding,
        openSearchBinding = openSearchBinding,
        isSecondaryDisplayConnected = isSecondaryDisplayConnected,
        isDualScreenEnabled = isDualScreenEnabled
    )

fun SettingsUiState.toLauncherButtonBindingState(): LauncherButtonBindingState =
    LauncherButtonBindingState(
        openSettingsBinding = openSettingsBinding,
        openAppDrawerBinding = openAppDrawerBinding,
        openVirtualScreenBinding = openVirtualScreenBinding,
        openSearchBinding = openSearchBinding,
        isSecondaryDisplayConnected = isSecondScreenConnected,
        isDualScreenEnabled = isDualScreenEnabled
    )

fun resolveLauncherButtonAction(
    keyCode: Int,
    bindings: LauncherButtonBindingState,
    isAppDrawerVisible: Boolean
): InputResult? {
    // While the drawer is open, only the drawer key does anything, and it closes the drawer; every
    // other key yields null.
    if (isAppDrawerVisible) {
        return if (bindings.openAppDrawerBinding?.keyCode == keyCode) {
            InputResult.CloseAppDrawer
        } else {
            null
        }
    }
    // Branches are tried in order, so a key bound to several buttons gets the first match: a code
    // shared by settings and search opens settings. Unset optional bindings become empty sets and
    // never match.
    return when (keyCode) {
        in (bindings.openVirtualScreenBinding?.let { setOf(it.keyCode) } ?: emptySet()) ->
            if (bindings.isSecondaryDisplayConnected && bindings.isDualScreenEnabled) {
                InputResult.SwapScreens
            } else {
                InputResult.ToggleVirtualSecondary
            }

        bindings.openSettingsBinding.keyCode -> InputResult.OpenSettings
        in (bindings.openAppDrawerBinding?.let { setOf(it.keyCode) } ?: emptySet()) ->
            InputResult.OpenAppDrawer

        in (bindings.openSearchBinding?.let { setOf(it.keyCode) } ?: emptySet()) ->
            InputResult.OpenSearch

        else -> null
    }
}

fun resolveDeferredModifierDefaultAction(
    modifier: ModifierKey,
    isAppDrawerVisible: Boolean,
    hasGameOptionsOverlay: Boolean,
    browsingContext: BrowsingContext,
    launcherBindings: LauncherButtonBindingState
): DeferredModifierDefaultAction = when (modifier) {
    ModifierKey.Select -> {
        // Select has no default action over the drawer or the game-options overlay.
        if (isAppDrawerVisible || hasGameOptionsOverlay) {
            DeferredModifierDefaultAction.None
        } else {
            DeferredModifierDefaultAction.Input(
                when (browsingContext) {
                    BrowsingContext.GAMES_VIEW,
                    BrowsingContext.GAMES_VIEW_NO_BROWSER -> InputResult.OpenGameOptions

                    BrowsingContext.PLATFORM_BROWSER,
                    BrowsingContext.PLATFORM_BROWSER_GRID -> InputResult.OpenPlatformOptions
                }
            )
        }
    }

    ModifierKey.Start -> {
        // Start acts as a launcher button with its own key code; if no binding matches, the result
        // is None.
        resolveLauncherButtonAction(
            keyCode = ModifierKey.Start.keyCode,
            bindings = launcherBindings,
            isAppDrawerVisible = isAppDrawerVisible
        )?.let(DeferredModifierDefaultAction::Input)
            ?: DeferredModifierDefaultAction.None
    }

    ModifierKey.Back,
    ModifierKey.None,
    ModifierKey.Home -> DeferredModifierDefaultAction.None
}

fun shouldConsumeUnusedModifierRelease(
    modifier: ModifierKey
): Boolean = when (modifier) {
    ModifierKey.Start,
    ModifierKey.Back,
    ModifierKey.Select -> true

    ModifierKey.Home,
    ModifierKey.None -> false
}
