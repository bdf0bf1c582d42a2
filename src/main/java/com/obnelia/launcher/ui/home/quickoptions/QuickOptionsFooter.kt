/*
 * Builds the controller hint footers for the quick-options overlay and decides how its key presses
 * are routed. Both footers share the same leading hints, and the save footer adds trailing save
 * hints. Key handling runs in two steps: filterKeyForQuickOptionsOverlay lets passthrough keys
 * skip the standard overlay filter, then handleQuickOptionsSaveKey turns a fresh key-down into a
 * save action and runs the matching callback. The save keycode constants feed both the hint
 * prompts and the key matching, so changing one changes both.
 */
package com.obnelia.launcher.ui.home.quickoptions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.designsystem.adaptive.ContainerWidthDefaults
import com.obnelia.launcher.ui.overlay.OverlayDefaults
import com.obnelia.launcher.ui.overlay.OverlayHint
import com.obnelia.launcher.ui.overlay.OverlayHintFooter
import com.obnelia.launcher.ui.overlay.OverlayHintPriority
import com.obnelia.launcher.ui.overlay.OverlayHintSide

/** Footer button choices for quick options. */
enum class QuickOptionsFooter {
    Back,
    Save,
    None,
}

/**
 * X saves for all platforms and Y saves for the current platform.
 */
const val QUICK_OPTIONS_SAVE_ALL_KEYCODE = android.view.KeyEvent.KEYCODE_BUTTON_X
const val QUICK_OPTIONS_SAVE_PLATFORM_KEYCODE = android.view.KeyEvent.KEYCODE_BUTTON_Y

/**
 * Shows the left and right tab-navigation buttons together as one hint, with no click handler and
 * Optional priority.
 */
@Composable
private fun quickOptionsColumnJumpHint(
    tabNav: SettingsTabNavigationButtons,
    label: String,
): OverlayHint = OverlayHint(
    prompt = controllerPromptFor(tabNav.leftKeyCode),
    label = label,
    onClick = null,
    priority = OverlayHintPriority.Optional,
    secondaryPrompt = controllerPromptFor(tabNav.rightKeyCode),
)

@Composable
private fun quickOptionsPeekHint(
    tabNav: SettingsTabNavigationButtons,
    label: String,
): OverlayHint {
    // The preview hint uses the button pair from quickOptionsPeekButtons, not tabNav's own left
    // and right keys.
    val peek = quickOptionsPeekButtons(tabNav)
    return OverlayHint(
        prompt = controllerPromptFor(peek.leftKeyCode),
        label = label,
        onClick = null,
        priority = OverlayHintPriority.Optional,
        secondaryPrompt = controllerPromptFor(peek.rightKeyCode),
    )
}

/**
 * Hints appear in this order: back, column jump (if shown), preview, select. Back is the only one
 * here with a click handler.
 */
@Composable
private fun quickOptionsLeadingHints(
    tabNav: SettingsTabNavigationButtons,
    showColumns: Boolean,
    onDismiss: () -> Unit,
): List<OverlayHint> = buildList {
    add(
        OverlayHint(
            prompt = controllerPromptFor(android.view.KeyEvent.KEYCODE_BUTTON_B),
            label = stringResource(R.string.quick_options_hint_back),
            onClick = onDismiss,
            priority = OverlayHintPriority.Secondary,
        ),
    )
    if (showColumns) {
        // The column-jump hint appears only when showColumns is true.
        add(quickOptionsColumnJumpHint(tabNav, stringResource(R.string.quick_options_hint_columns)))
    }
    add(quickOptionsPeekHint(tabNav, stringResource(R.string.quick_options_hint_preview)))
    // No onClick is passed here, so the select hint uses OverlayHint's default.
    add(
        OverlayHint(
            prompt = controllerPromptFor(android.view.KeyEvent.KEYCODE_BUTTON_A),
            label = stringResource(R.string.quick_options_hint_select),
            priority = OverlayHintPriority.Optional,
        ),
    )
}

@Composable
fun QuickOptionsBackFooter(
    onDismiss: () -> Unit,
    tabNav: SettingsTabNavigationButtons,
    showColumns: Boolean,
    modifier: Modifier = Modifier,
) {
    // Shows only the leading hints; it has no save buttons.
    OverlayHintFooter(
        hints = quickOptionsLeadingHints(tabNav, showColumns, onDismiss),
        hintSpacing = dimensionResource(R.dimen.quick_options_footer_hint_spacing),
        compactThreshold = ContainerWidthDefaults.QuickOptionsHintFooterSqueezed,
        tightThreshold = ContainerWidthDefaults.QuickOptionsHintFooterTight,
        modifier = modifier,
    )
}

internal fun quickOptionsPassthroughKey(
    keyCode: Int,
    tabNav: SettingsTabNavigationButtons,
    hasSaveShortcuts: Boolean,
): Boolean = when {
    // The save keys are checked first, so a save key gives exactly hasSaveShortcuts even if tabNav
    // maps it too. For example, Y with hasSaveShortcuts false returns false before the
    // tab-navigation check runs.
    keyCode == QUICK_OPTIONS_SAVE_PLATFORM_KEYCODE -> hasSaveShortcuts
    keyCode == QUICK_OPTIONS_SAVE_ALL_KEYCODE -> hasSaveShortcuts
    keyCode == tabNav.leftKeyCode || keyCode == tabNav.rightKeyCode -> true
    isQuickOptionsPeekKey(keyCode, tabNav) -> true
    else -> false
}

/**
 * Passthrough keys are left to the Quick Options handlers; every other key goes through
 * the standard overlay filter.
 */
internal fun filterKeyForQuickOptionsOverlay(
    keyEvent: KeyEvent,
    tabNav: SettingsTabNavigationButtons,
    hasSaveShortcuts: Boolean,
): Boolean {
    // A passthrough key returns false straight away and never reaches
    // OverlayDefaults.filterKeyForOverlay. That leaves it for the quick-options handlers.
    if (quickOptionsPassthroughKey(keyEvent.nativeKeyEvent.keyCode, tabNav, hasSaveShortcuts)) return false
    return OverlayDefaults.filterKeyForOverlay(keyEvent)
}

internal fun quickOptionsSaveActionFor(
    keyCode: Int,
    isKeyDown: Boolean,
    repeatCount: Int,
    hasChanges: Boolean,
    hasPlatformTarget: Boolean,
    isSaving: Boolean,
): QuickOptionsSaveAction {
    // Only the first key-down can save: repeatCount must be 0, so holding Y yields one save, not
    // many. Key-ups, an unchanged draft and a save already in progress all yield None.
    if (!isKeyDown || repeatCount != 0 || !hasChanges || isSaving) {
        return QuickOptionsSaveAction.None
    }
    return when (keyCode) {
        QUICK_OPTIONS_SAVE_PLATFORM_KEYCODE -> {
            // With no platform target, Y yields None, so the key is reported as not handled.
            if (hasPlatformTarget) QuickOptionsSaveAction.ForPlatform else QuickOptionsSaveAction.None
        }
        QUICK_OPTIONS_SAVE_ALL_KEYCODE -> QuickOptionsSaveAction.ForAllPlatforms
        else -> QuickOptionsSaveAction.None
    }
}

internal fun handleQuickOptionsSaveKey(
    keyEvent: KeyEvent,
    hasChanges: Boolean,
    hasPlatformTarget: Boolean,
    onSaveForPlatform: () -> Unit,
    onSaveForAllPlatforms: () -> Unit,
    isSaving: Boolean = false,
): Boolean {
    val action = quickOptionsSaveActionFor(
        keyCode = keyEvent.nativeKeyEvent.keyCode,
        isKeyDown = keyEvent.type == KeyEventType.KeyDown,
        repeatCount = keyEvent.nativeKeyEvent.repeatCount,
        hasChanges = hasChanges,
        hasPlatformTarget = hasPlatformTarget,
        isSaving = isSaving,
    )
    // Returns true only when a save callback actually ran.
    return when (action) {
        QuickOptionsSaveAction.ForPlatform -> {
            onSaveForPlatform()
            true
        }
        QuickOptionsSaveAction.ForAllPlatforms -> {
            onSaveForAllPlatforms()
            true
        }
        QuickOptionsSaveAction.None -> false
    }
}

@Composable
fun QuickOptionsSaveFooter(
    platformName: String?,
    hasChanges: Boolean,
    tabNav: SettingsTabNavigationButtons,
    showColumns: Boolean,
    onSaveForPlatform: () -> Unit,
    onSaveForAllPlatforms: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    isSaving: Boolean = false,
) {
    // canSave guards the hint clicks, so a save hint can still be shown while clicking it does
    // nothing.
    val canSave = hasChanges && !isSaving
    // Keyed on isSaving and onDismiss, so the remembered lambda is rebuilt when either changes.
    // While a save runs, clicking back does nothing.
    val dismissAction = remember(isSaving, onDismiss) {
        {
            if (!isSaving) onDismiss()
        }
    }
    val leadingHints = quickOptionsLeadingHints(tabNav, showColumns, dismissAction)
    val trailingHints =
        buildList {
            // The per-platform hint is omitted when platformName is null or blank. Its label is
            // formatted with the platform name.
            if (!platformName.isNullOrBlank()) {
                add(
                    OverlayHint(
                        prompt = controllerPromptFor(QUICK_OPTIONS_SAVE_PLATFORM_KEYCODE),
                        label = stringResource(R.string.quick_options_hint_save_for_platform, platformName),
                        onClick = remember(canSave, onSaveForPlatform) { { if (canSave) onSaveForPlatform() } },
                        side = OverlayHintSide.Trailing,
                    ),
                )
            }
            add(
                OverlayHint(
                    prompt = controllerPromptFor(QUICK_OPTIONS_SAVE_ALL_KEYCODE),
                    label = stringResource(R.string.quick_options_hint_save_all_platforms),
                    onClick = remember(canSave, onSaveForAllPlatforms) { { if (canSave) onSaveForAllPlatforms() } },
                    side = OverlayHintSide.Trailing,
                ),
            )
        }
    // Leading hints come before trailing hints in the list given to the footer. The spacing and
    // width thresholds match QuickOptionsBackFooter.
    OverlayHintFooter(
        hints = leadingHints + trailingHints,
        hintSpacing = dimensionResource(R.dimen.quick_options_footer_hint_spacing),
        compactThreshold = ContainerWidthDefaults.QuickOptionsHintFooterSqueezed,
        tightThreshold = ContainerWidthDefaults.QuickOptionsHintFooterTight,
        modifier = modifier,
    )
}
