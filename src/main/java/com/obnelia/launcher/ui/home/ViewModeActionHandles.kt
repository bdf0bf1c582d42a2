/*
 * Builds the home screen's view-mode action-bar handles: one for games, with a settings popup per
 * mode backed by a settings draft, and one for the platform browser, with a single settings flag.
 * Both variants call a shared generic builder. It owns the selector popup state, records the
 * button position and captures it as the popup anchor when the selector opens, and supplies the
 * overlay composable. Each variant then copies that handle to add its settings-open state and its
 * dismiss or save callbacks. Disabling a handle closes its selector, and the game handle also
 * discards its draft and hides every settings popup.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.debug.ViewModeSelectorOverlay

/**
 * Any result other than Success goes to onFailure, so a new result value would be treated as a
 * failure.
 */
internal fun routeViewSettingsSaveResult(
    result: ViewSettingsSaveResult,
    onSuccess: () -> Unit,
    onFailure: () -> Unit,
) {
    if (result == ViewSettingsSaveResult.Success) {
        onSuccess()
    } else {
        onFailure()
    }
}

/**
 * Keeps one flag per mode for which settings popup is open, and reports isSettingsOpen when any of
 * them is set. Every close path clears all three flags.
 */
@Composable
internal fun rememberGameViewModeActionHandle(
    config: GameViewModeSelectorConfig,
    actions: HomeActions,
    enabled: Boolean = true,
    platformId: String? = null,
    platformName: String? = null,
    hasViewOverride: Boolean = false,
    onPopupClosed: () -> Unit = {},
): ViewModeActionHandle {
    val showCarouselSettings = remember { mutableStateOf(false) }
    val showGridSettings = remember { mutableStateOf(false) }
    val showListSettings = remember { mutableStateOf(false) }
    // Set only when a platform save or a reset fails. It is cleared when settings open, on
    // dismiss, and at the start of each save.
    val viewSettingsSaveError = remember { mutableStateOf(false) }
    val options = rememberGameViewModeOptions()

    // Keyed on enabled, so this runs on first composition and again on each change. While disabled
    // it discards the draft and hides all popups, but it leaves the error flag and onPopupClosed
    // untouched.
    LaunchedEffect(enabled) {
        if (shouldDiscardViewSettingsDraft(enabled)) {
            actions.settings.onDiscardViewSettingsDraft()
            showCarouselSettings.value = false
            showGridSettings.value = false
            showListSettings.value = false
        }
    }

    // Opens the draft with the current platform scope before setting the mode's popup flag. It
    // also resets the error flag so an earlier failure is not shown in the new popup.
    fun openSettingsForMode(mode: GameViewMode) {
        actions.settings.onOpenViewSettingsDraft(mode, platformId, platformName, hasViewOverride)
        viewSettingsSaveError.value = false
        when (mode) {
            GameViewMode.Carousel -> {
                showCarouselSettings.value = true
            }
            GameViewMode.Grid -> {
                showGridSettings.value = true
            }
            GameViewMode.List -> {
                showListSettings.value = true
            }
        }
    }

    // Hides the popups first, then notifies the caller. Every successful close and every dismiss
    // goes through here.
    fun closeSettings(hideSettings: () -> Unit) {
        hideSettings()
        onPopupClosed()
    }

    // Discards the draft and clears all three flags without checking which popup is open.
    fun dismissSettings() {
        actions.settings.onDiscardViewSettingsDraft()
        viewSettingsSaveError.value = false
        closeSettings {
            showCarouselSettings.value = false
            showGridSettings.value = false
            showListSettings.value = false
        }
    }

    // Closes right after asking for the save and does not wait for a result, unlike the platform
    // save below.
    fun saveSettingsForAllPlatforms() {
        viewSettingsSaveError.value = false
        actions.settings.onSaveDraftForAllPlatforms()
        closeSettings {
            showCarouselSettings.value = false
            showGridSettings.value = false
            showListSettings.value = false
        }
    }

    // The popup stays open until the callback reports Success. Any other result keeps it open and
    // sets the error flag.
    fun saveSettingsForPlatform() {
        viewSettingsSaveError.value = false
        actions.settings.onSaveDraftToPlatform { result ->
            routeViewSettingsSaveResult(
                result,
                onSuccess = {
                    closeSettings {
                        showCarouselSettings.value = false
                        showGridSettings.value = false
                        showListSettings.value = false
                    }
                },
                onFailure = {
                    viewSettingsSaveError.value = true
                },
            )
        }
    }

    // Does not close the popup. The error flag becomes true only for Failure, and the result is
    // then passed on to the caller.
    fun resetPlatformOverride(onResult: (ViewSettingsSaveResult) -> Unit) {
        actions.settings.onResetPlatformOverride { result ->
            viewSettingsSaveError.value = result == ViewSettingsSaveResult.Failure
            onResult(result)
        }
    }

    // Platform scope that has no view override of its own yet.
    val scopedPlatformId = if (platformId != null && !hasViewOverride) platformId else null

    // Builds the shared handle, then copy replaces its settings fields with this variant's
    // draft-based callbacks and state.
    return rememberBaseViewModeActionHandle(
        current = config.currentMode,
        icon = config.currentMode.icon(),
        contentDescriptionResId = R.string.game_view_mode_action,
        options = options,
        enabled = enabled,
        onModeChanged = remember(actions, platformId, hasViewOverride) {
            { mode: GameViewMode ->
                if (hasViewOverride && platformId != null) {
                    // With an override, changes are written to this platform's scope. Otherwise
                    // they use the null scope, e.g. platformId "p" with hasViewOverride false
                    // still calls onScopedViewModeChanged(null, mode).
                    actions.settings.onScopedViewModeChanged(platformId, mode)
                } else {
                    actions.settings.onScopedViewModeChanged(null, mode)
                }
            }
        },
        onModeSelected = remember(actions, platformId, platformName, hasViewOverride) {
            ::openSettingsForMode
        },
        onOpenSettings = remember(
            actions,
            config,
            platformId,
            platformName,
            hasViewOverride,
        ) {
            {
                // The long-press path, which opens settings for the mode that is currently active.
                openSettingsForMode(config.currentMode)
            }
        },
        hasViewOverride = hasViewOverride,
        overrideSource = if (scopedPlatformId != null) platformName else null,
        onScopedModeChanged = if (scopedPlatformId != null) {
            // Only for a platform that has no override of its own. The header action writes the
            // mode into that platform's scope, and platformName becomes the header label.
            remember(actions, scopedPlatformId) {
                { mode: GameViewMode -> actions.settings.onScopedViewModeChanged(scopedPlatformId, mode) }
            }
        } else null,
        onPreviewMode = if (scopedPlatformId != null) {
            // Preview is offered only in the same scoped case. Passing null to the callback is
            // allowed.
            remember(actions) {
                { mode: GameViewMode? -> actions.settings.onPreviewGameViewMode(mode) }
            }
        } else null,
        onPopupClosed = onPopupClosed,
    ).copy(
        isSettingsOpen = showCarouselSettings.value ||
            showGridSettings.value || showListSettings.value,
        dismissSettings = remember(actions, onPopupClosed) {
            ::dismissSettings
        },
        saveSettingsForAllPlatforms = remember(actions, onPopupClosed) {
            ::saveSettingsForAllPlatforms
        },
        saveSettingsForPlatform = remember(actions, onPopupClosed) {
            ::saveSettingsForPlatform
        },
        resetPlatformOverride = remember(actions) {
            ::resetPlatformOverride
        },
        viewSettingsSaveError = viewSettingsSaveError.value,
    )
}

/**
 * Uses one settings flag with no draft, no save callbacks and no error state. Dismissing only
 * hides the popup.
 */
@Composable
internal fun rememberPlatformBrowserViewModeActionHandle(
    config: PlatformBrowserViewModeSelectorConfig,
    actions: HomeActions,
    enabled: Boolean = true,
): ViewModeActionHandle {
    val showSettings = remember { mutableStateOf(false) }
    val options = rememberPlatformBrowserViewModeOptions()

    // Disabling hides the settings popup. There is no draft to discard here.
    LaunchedEffect(enabled) {
        if (!enabled) {
            showSettings.value = false
        }
    }

    // Mode rows change the mode directly through the action. A row's settings button ignores which
    // mode it belongs to and shows the same single popup.
    return rememberBaseViewModeActionHandle(
        current = config.currentMode,
        icon = config.currentMode.icon(),
        contentDescriptionResId = R.string.platform_browser_view_mode_action,
        options = options,
        enabled = enabled,
        onModeChanged = actions.onPlatformBrowserViewModeChanged,
        onModeSelected = remember {
            { _: PlatformBrowserViewMode ->
                showSettings.value = true
            }
        },
        onOpenSettings = remember {
            {
                showSettings.value = true
            }
        },
    ).copy(
        isSettingsOpen = showSettings.value,
        dismissSettings = remember {
            {
                showSettings.value = false
            }
        },
    )
}

/**
 * Holds three pieces of state: whether the selector is open, the button's latest offset, and the
 * anchor captured when the popup was opened.
 */
@Composable
private fun <T : Any> rememberBaseViewModeActionHandle(
    current: T,
    icon: ImageVector,
    contentDescriptionResId: Int,
    options: List<ViewModeOption<T>>,
    enabled: Boolean,
    onModeChanged: (T) -> Unit,
    onModeSelected: (T) -> Unit,
    onOpenSettings: () -> Unit,
    hasViewOverride: Boolean = false,
    overrideSource: String? = null,
    onScopedModeChanged: ((T) -> Unit)? = null,
    onPreviewMode: ((T?) -> Unit)? = null,
    onPopupClosed: () -> Unit = {},
): ViewModeActionHandle {
    val showViewModeSelector = remember { mutableStateOf(false) }
    // Updated by onButtonPositioned every time the button is laid out.
    val currentButtonOffset = remember { mutableStateOf(IntOffset.Zero) }
    // Copied from currentButtonOffset only when the selector opens, so the popup stays in place if
    // the button moves while it is open.
    val capturedPopupAnchor = remember { mutableStateOf(IntOffset.Zero) }

    // Disabling closes the selector without calling onPopupClosed.
    LaunchedEffect(enabled) {
        if (!enabled) {
            showViewModeSelector.value = false
        }
    }

    // closeSelector(true) hides the selector and also calls onPopupClosed, while false only hides
    // it. The overlay's dismiss passes true.
    val closeSelector = remember(onPopupClosed) {
        { closeActionBar: Boolean ->
            showViewModeSelector.value = false
            if (closeActionBar) {
                onPopupClosed()
            }
        }
    }

    return ViewModeActionHandle(
        action = GamepadAction(
            label = "",
            key = "viewMode",
            icon = {
                Box(contentAlignment = Alignment.TopStart) {
                    Icon(
                        imageVector = icon,
                        contentDescription = stringResource(contentDescriptionResId),
                        modifier = Modifier.size(HomeLayoutDefaults.actionIconSize),
                    )
                    // Adds a small circle in the primary colour at the top end of the icon when a
                    // view override exists.
                    if (hasViewOverride) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .size(dimensionResource(R.dimen.view_mode_override_indicator_size))
                                .background(
                                    color = MaterialTheme.colorScheme.primary,
                                    shape = CircleShape,
                                ),
                        )
                    }
                }
            },
            onClick = remember(enabled) {
                {
                    // Same behaviour as openSelector: a disabled handle ignores the click. Keying
                    // the remember on enabled rebuilds the lambda when enabled changes.
                    if (enabled) {
                        capturedPopupAnchor.value = currentButtonOffset.value
                        showViewModeSelector.value = true
                    }
                }
            },
            onLongClick = onOpenSettings,
        ),
        onButtonPositioned = { offset -> currentButtonOffset.value = offset },
        openSelector = remember(enabled) {
            {
                if (enabled) {
                    capturedPopupAnchor.value = currentButtonOffset.value
                    showViewModeSelector.value = true
                }
            }
        },
        closeSelector = closeSelector,
        isOpen = showViewModeSelector.value,
        anchorPosition = capturedPopupAnchor.value,
        // The selector popup, drawn by home over its views while the selector is open. A mode
        // row sets the mode, its settings button opens that mode's settings.
        selectorOverlay = {
            if (showViewModeSelector.value) {
                // Choosing a row calls onModeChanged, and a row's settings button calls
                // onModeSelected. The header label and header action come from overrideSource and
                // onScopedModeChanged, which are null unless the game handle is scoped to a
                // platform.
                ViewModeSelectorOverlay(
                    selectedMode = current,
                    options = options,
                    onModeSelected = onModeChanged,
                    onOpenModeSettings = onModeSelected,
                    onDismiss = { closeSelector(true) },
                    anchorOffset = capturedPopupAnchor.value,
                    headerLabel = overrideSource,
                    onHeaderAction = onScopedModeChanged,
                    onPreviewMode = onPreviewMode,
                )
            }
        },
    )
}

/**
 * True exactly when the handle is disabled. The game handle's effect uses it to discard the draft.
 */
internal fun shouldDiscardViewSettingsDraft(enabled: Boolean): Boolean = !enabled
