/*
 * Builds the pill-shaped action buttons used across the settings screens, plus the key-shortcut
 * handling around them. The filled, platform-scope and outlined variants resolve compact mode,
 * content padding and minimum height through the private helpers. They then stack the caller
 * modifier, an optional focus requester, an optional focus haptic and the shared focus styling.
 * Every variant wraps onClick so the selection sound and a click haptic run before the caller's
 * action. Those three variants lay out their prompt pill, icon and text through
 * SettingsActionButtonContent, while the tonal variant draws its own content, and a separate
 * modifier routes preview key events to SettingsShortcutKeyHandler.
 */
package com.obnelia.launcher.ui.home.settings

import android.view.HapticFeedbackConstants
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.input.ControllerPrompt
import com.obnelia.launcher.ui.designsystem.adaptive.currentScreenSizeClass
import com.obnelia.launcher.ui.designsystem.style.LauncherActionButton
import com.obnelia.launcher.ui.designsystem.style.LauncherHintPill
import com.obnelia.launcher.ui.designsystem.style.LocalLauncherUiStyle
import com.obnelia.launcher.ui.modifiers.settingsFilledActionButtonFocus
import com.obnelia.launcher.ui.overlay.ChipHaze
import com.obnelia.launcher.ui.overlay.LocalOverlayTextEditingTracker

/**
 * Defaults to null, so any reader must cope with no footer shortcut host being provided. Because
 * it is a static local, replacing the provided value recomposes everything under the provider, not
 * only the places that read it.
 */
internal val LocalSettingsFooterShortcutHost = staticCompositionLocalOf<SettingsFooterShortcutHost?> { null }

/**
 * Attaches settings shortcut actions as a preview key handler, so the handler sees key events
 * before focused descendants do. The handler also receives the overlay text-editing tracker and
 * the enabled flag.
 */
internal fun Modifier.settingsButtonShortcutActions(
    actions: List<SettingsButtonShortcutAction>,
    enabled: Boolean = true,
): Modifier = composed {
    val overlayTextEditingTracker = LocalOverlayTextEditingTracker.current
    // Rebuilt only when the action list, tracker or enabled flag changes. List keys compare by
    // contents, so a new but equal list keeps the existing handler.
    val onKeyEvent = remember(actions, overlayTextEditingTracker, enabled) {
        SettingsShortcutKeyHandler(
            enabled = enabled,
            editTracker = overlayTextEditingTracker,
            actions = actions,
        )
    }
    onPreviewKeyEvent(onKeyEvent)
}

/**
 * Pill button with a sound and haptic on click. With no color it renders LauncherActionButton;
 * with a color it renders a Material Button whose container takes that color.
 */
@Composable
internal fun SettingsFilledActionButton(
    text: String,
    onClick: () -> Unit,
    soundManager: SoundManager,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    clickHapticFeedback: Int = HapticFeedbackConstants.CLOCK_TICK,
    focusHapticFeedback: Int? = null,
    icon: ImageVector? = null,
    contentDescription: String? = null,
    focusLabel: String? = null,
    requester: FocusRequester? = null,
    color: Color? = null,
    style: TextStyle? = null,
    maxLines: Int = Int.MAX_VALUE,
    minHeight: Dp? = null,
    prompt: ControllerPrompt? = null,
) {
    val shape = RoundedCornerShape(50)
    val textStyle = settingsActionButtonTextStyle(style)
    // Worked example: minHeight = 40.dp gives non-compact mode, 16/4 dp padding and a 40.dp
    // height. Null on a compact screen gives the compact padding and min-height dimensions. Null
    // on a larger screen gives ButtonDefaults.ContentPadding and no height.
    val isCompactMode = useCompactActionButtonStyling(minHeight)
    val padding = settingsActionButtonContentPadding(minHeight, isCompactMode)
    // Shadows the parameter with the resolved height, so everything below sees the compact
    // dimension when compact mode supplied one, not only a caller's value.
    val minHeight = settingsActionButtonMinHeight(minHeight, isCompactMode)
    val view = LocalView.current
    // Modifiers apply in this order: caller modifier, optional focus requester, optional focus
    // haptic, then the shared focus styling. The focus styling receives the same shape and
    // resolved height as the button.
    val focusModifier = (modifier.then(requester?.let { Modifier.focusRequester(it) } ?: Modifier)
            .settingsActionButtonFocusHaptic(view, focusHapticFeedback)).settingsFilledActionButtonFocus(
        soundManager = soundManager,
        focusNodeId = focusLabel,
        shape = shape,
        minHeight = minHeight,
    )
    if (color == null) {
        // Remembered so the click lambda keeps its identity across recompositions until the sound
        // manager, view, callback or haptic constant changes.
        val onClickWithFeedback = remember(soundManager, view, onClick, clickHapticFeedback) {
            {
                soundManager.playSelectionSound()
                view.performHapticFeedback(clickHapticFeedback)
                onClick()
            }
        }
        LauncherActionButton(
            enabled = enabled,
            onClick = onClickWithFeedback,
            modifier = focusModifier,
            shape = shape,
            contentPadding = padding,
            height = minHeight,
        ) {
            SettingsActionButtonContent(
                text = text,
                icon = icon,
                contentDescription = contentDescription,
                prompt = prompt,
                textStyle = textStyle,
                maxLines = maxLines,
                isCompactMode = isCompactMode,
            )
        }
        // Early return keeps the default-color path from also composing the colored Button below.
        return
    }

    // Held as a composable lambda so it can run either inside or outside the minimum-touch-target
    // override below. Unlike the default path, its click lambda is recreated on each composition.
    val button = @Composable {
        Button(
            onClick = {
                soundManager.playSelectionSound()
                view.performHapticFeedback(clickHapticFeedback)
                onClick()
            },
            modifier = focusModifier,
            enabled = enabled,
            shape = shape,
            colors = ButtonDefaults.buttonColors(containerColor = color),
            contentPadding = padding,
        ) {
            SettingsActionButtonContent(
                text = text,
                icon = icon,
                contentDescription = contentDescription,
                prompt = prompt,
                textStyle = textStyle,
                maxLines = maxLines,
                isCompactMode = isCompactMode,
            )
        }
    }
    // Because minHeight is the resolved value, this branch also runs in compact mode when the
    // compact dimension was supplied, not only for caller heights.
    if (minHeight != null) {
        // An explicit min height replaces the default minimum touch target size.
        CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides 0.dp) {
            button()
        }
    } else {
        button()
    }
}

/** Footer control for choosing the platform scope; uses wider default content padding than the other action buttons. */
@Composable
internal fun SettingsPlatformScopeActionButton(
    text: String,
    onClick: () -> Unit,
    soundManager: SoundManager,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    clickHapticFeedback: Int = HapticFeedbackConstants.CLOCK_TICK,
    focusHapticFeedback: Int? = null,
    focusLabel: String? = null,
    requester: FocusRequester? = null,
    icon: ImageVector? = null,
    contentDescription: String? = null,
    style: TextStyle? = null,
    maxLines: Int = Int.MAX_VALUE,
    minHeight: Dp? = null,
    prompt: ControllerPrompt? = null,
) {
    val view = LocalView.current
    val shape = RoundedCornerShape(50)
    val isCompactMode = useCompactActionButtonStyling(minHeight)
    val textStyle = settingsActionButtonTextStyle(style)
    // The first two cases match settingsActionButtonContentPadding; only the regular-screen
    // fallback differs.
    val padding = when {
        minHeight != null -> PaddingValues(horizontal = 16.dp, vertical = 4.dp)
        isCompactMode -> PaddingValues(
            horizontal = dimensionResource(R.dimen.settings_button_content_padding_compact_horizontal),
            vertical = dimensionResource(R.dimen.settings_button_content_padding_compact_vertical),
        )
        else -> PaddingValues(horizontal = 24.dp, vertical = 10.dp)
    }
    // There is no color or Material Button path here. The button is always LauncherActionButton
    // with this height, which is null on regular screens when no height was given.
    val resolvedMinHeight = settingsActionButtonMinHeight(minHeight, isCompactMode)
    val focusModifier = (modifier.then(requester?.let { Modifier.focusRequester(it) } ?: Modifier)
            .settingsActionButtonFocusHaptic(view, focusHapticFeedback)).settingsFilledActionButtonFocus(
        soundManager = soundManager,
        focusNodeId = focusLabel,
        shape = shape,
        minHeight = resolvedMinHeight,
    )
    // Same remembered sound, haptic and click wrapper as the filled button's default path.
    val onClickWithFeedback = remember(soundManager, view, onClick, clickHapticFeedback) {
        {
            soundManager.playSelectionSound()
            view.performHapticFeedback(clickHapticFeedback)
            onClick()
        }
    }
    LauncherActionButton(
        enabled = enabled,
        onClick = onClickWithFeedback,
        modifier = focusModifier,
        shape = shape,
        contentPadding = padding,
        height = resolvedMinHeight,
    ) {
        SettingsActionButtonContent(
            text = text,
            icon = icon,
            contentDescription = contentDescription,
            prompt = prompt,
            textStyle = textStyle,
            maxLines = maxLines,
            isCompactMode = isCompactMode,
        )
    }
}

/**
 * Tonal variant with optional leading and trailing icons. It skips compact sizing, focus haptics,
 * prompt pills and maxLines handling, and always plays CLOCK_TICK on click.
 */
@Composable
internal fun SettingsTonalActionButton(
    text: String,
    onClick: () -> Unit,
    soundManager: SoundManager,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: ImageVector? = null,
    trailingIcon: ImageVector? = null,
    contentDescription: String? = null,
    focusLabel: String? = null,
    requester: FocusRequester? = null,
) {
    val shape = RoundedCornerShape(50)
    val view = LocalView.current
    val textStyle = settingsActionButtonTextStyle(null)
    // No minHeight is passed to the shared focus styling, and no focus haptic is layered in.
    val focusModifier = (modifier.then(requester?.let { Modifier.focusRequester(it) } ?: Modifier)).settingsFilledActionButtonFocus(
        soundManager = soundManager,
        focusNodeId = focusLabel,
        shape = shape,
    )
    val onClickWithFeedback = remember(soundManager, view, onClick) {
        {
            soundManager.playSelectionSound()
            view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            onClick()
        }
    }
    FilledTonalButton(
        onClick = onClickWithFeedback,
        enabled = enabled,
        modifier = focusModifier,
        shape = shape,
    ) {
        // The leading icon carries the caller's content description, and its gap is added only
        // when the icon exists.
        icon?.let {
            Icon(
                imageVector = it,
                contentDescription = contentDescription,
                modifier = Modifier.size(ButtonDefaults.IconSize),
            )
            Spacer(modifier = Modifier.width(ButtonDefaults.IconSpacing))
        }
        Text(
            text = text,
            style = textStyle,
        )
        // The trailing icon has a null content description, so accessibility services treat it as
        // decorative.
        trailingIcon?.let {
            Spacer(modifier = Modifier.width(ButtonDefaults.IconSpacing))
            Icon(
                imageVector = it,
                contentDescription = null,
                modifier = Modifier.size(ButtonDefaults.IconSize),
            )
        }
    }
}

/**
 * Outlined variant. Color sets only the content color, and showBorder = false drops the border
 * entirely.
 */
@Composable
internal fun SettingsOutlinedActionButton(
    text: String,
    onClick: () -> Unit,
    soundManager: SoundManager,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    showBorder: Boolean = true,
    clickHapticFeedback: Int = HapticFeedbackConstants.CLOCK_TICK,
    focusHapticFeedback: Int? = null,
    icon: ImageVector? = null,
    contentDescription: String? = null,
    color: Color? = null,
    focusLabel: String? = null,
    requester: FocusRequester? = null,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    style: TextStyle? = null,
    maxLines: Int = Int.MAX_VALUE,
    minHeight: Dp? = null,
    prompt: ControllerPrompt? = null,
) {
    val shape = RoundedCornerShape(50)
    val textStyle = settingsActionButtonTextStyle(style)
    val isCompactMode = useCompactActionButtonStyling(minHeight)
    val padding = settingsActionButtonContentPadding(minHeight, isCompactMode)
    val minHeight = settingsActionButtonMinHeight(minHeight, isCompactMode)
    val view = LocalView.current
    // The focus modifier is built inside the lambda, so it is created in whichever scope runs the
    // button, including under the minimum-size override.
    val button = @Composable {
        val focusModifier = (modifier.then(requester?.let { Modifier.focusRequester(it) } ?: Modifier)
                .settingsActionButtonFocusHaptic(view, focusHapticFeedback)).settingsFilledActionButtonFocus(
            soundManager = soundManager,
            focusNodeId = focusLabel,
            shape = shape,
            minHeight = minHeight,
        )
        // The same interactionSource feeds both the border and the button, so the border reacts to
        // this button's own focus state.
        OutlinedButton(
            onClick = {
                soundManager.playSelectionSound()
                view.performHapticFeedback(clickHapticFeedback)
                onClick()
            },
            modifier = focusModifier,
            enabled = enabled,
            shape = shape,
            colors = if (color != null) {
                ButtonDefaults.outlinedButtonColors(contentColor = color)
            } else {
                ButtonDefaults.outlinedButtonColors()
            },
            border = if (showBorder) rememberSettingsOutlinedActionButtonBorder(interactionSource, enabled) else null,
            contentPadding = padding,
            interactionSource = interactionSource,
        ) {
            SettingsActionButtonContent(
                text = text,
                icon = icon,
                contentDescription = contentDescription,
                prompt = prompt,
                textStyle = textStyle,
                maxLines = maxLines,
                isCompactMode = isCompactMode,
            )
        }
    }
    // As in the filled button, minHeight is already resolved here, so compact screens also drop
    // the default touch-target size.
    if (minHeight != null) {
        // An explicit min height replaces the default minimum touch target size.
        CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides 0.dp) {
            button()
        }
    } else {
        button()
    }
}

/**
 * True only when no explicit minHeight was given and the size class is compact. For example, null
 * on a compact screen yields true, while 48.dp on a compact screen yields false.
 */
@Composable
private fun useCompactActionButtonStyling(minHeight: Dp?): Boolean =
    minHeight == null && currentScreenSizeClass().isCompact

/**
 * Returns the caller's height if present, otherwise the compact dimension in compact mode. It
 * returns null otherwise, meaning no height is imposed here.
 */
@Composable
private fun settingsActionButtonMinHeight(
    minHeight: Dp?,
    isCompactMode: Boolean,
): Dp? = minHeight
    ?: if (isCompactMode) {
        dimensionResource(R.dimen.settings_filled_action_button_min_height_compact)
    } else {
        null
    }

/**
 * Picks the app-drawer dialog action height by screen size class. Unlike the button helpers, it
 * always returns a value.
 */
@Composable
internal fun settingsDialogActionMinHeight(): Dp =
    dimensionResource(
        if (currentScreenSizeClass().isCompact) {
            R.dimen.app_drawer_dialog_action_min_height_compact
        } else {
            R.dimen.app_drawer_dialog_action_min_height
        },
    )

/**
 * Padding follows the same precedence as the height. An explicit height gives tight 16/4 dp
 * padding, compact mode uses dimension resources, and all other cases get Material's default
 * button padding.
 */
@Composable
private fun settingsActionButtonContentPadding(
    minHeight: Dp?,
    isCompactMode: Boolean,
): PaddingValues = when {
    minHeight != null -> PaddingValues(horizontal = 16.dp, vertical = 4.dp)
    isCompactMode -> PaddingValues(
        horizontal = dimensionResource(R.dimen.settings_button_content_padding_compact_horizontal),
        vertical = dimensionResource(R.dimen.settings_button_content_padding_compact_vertical),
    )
    else -> ButtonDefaults.ContentPadding
}

/**
 * Lays out an optional controller prompt pill, optional icon and optional text, centred in a row.
 * Gap and icon sizes switch to compact dimensions in compact mode.
 */
@Composable
internal fun SettingsActionButtonContent(
    text: String,
    icon: ImageVector?,
    contentDescription: String?,
    prompt: ControllerPrompt?,
    textStyle: TextStyle,
    maxLines: Int,
    isCompactMode: Boolean,
) {
    val hintGap = dimensionResource(
        if (isCompactMode) R.dimen.settings_button_hint_gap_compact else R.dimen.settings_button_hint_gap,
    )
    val iconSize = dimensionResource(
        if (isCompactMode) R.dimen.settings_button_icon_size_compact else R.dimen.settings_button_icon_size,
    )
    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The gap after the pill is added whenever a prompt exists, even if no icon or text
        // follows.
        prompt?.let {
            LauncherHintPill(prompt = it)
            Spacer(modifier = Modifier.size(hintGap))
        }
        icon?.let {
            Icon(
                imageVector = it,
                contentDescription = contentDescription,
                modifier = Modifier.size(iconSize),
            )
        }
        // Empty text gives an icon-only button with no gap; the gap between icon and text appears
        // only when both exist.
        if (text.isNotEmpty()) {
            if (icon != null) {
                Spacer(modifier = Modifier.size(hintGap))
            }
            // Weight with fill = false lets the text shrink into the space left by the pill and
            // icon and ellipsize after maxLines lines, without stretching to fill the row.
            Text(
                text = text,
                overflow = TextOverflow.Ellipsis,
                maxLines = maxLines,
                style = textStyle,
                modifier = Modifier.weight(1f, fill = false),
            )
        }
    }
}

/**
 * An explicit style always wins. Otherwise the configuration's compact settings navigation check
 * chooses labelMedium over labelLarge.
 */
@Composable
private fun settingsActionButtonTextStyle(style: TextStyle?): TextStyle =
    style ?: if (LocalConfiguration.current.isCompactSettingsNav()) {
        MaterialTheme.typography.labelMedium
    } else {
        MaterialTheme.typography.labelLarge
    }

/**
 * Top alignment lines up buttons of different heights by their top edges. The default spacing is
 * 12 dp between children.
 */
@Composable
internal fun SettingsActionButtonRow(
    modifier: Modifier = Modifier,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.spacedBy(12.dp),
    content: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = horizontalArrangement,
        verticalAlignment = Alignment.Top,
    ) {
        content()
    }
}

/**
 * Retro style takes precedence over focus. Otherwise the border is invisible while the interaction
 * source reports focus, and uses Material's outlined border with its enabled or disabled color the
 * rest of the time.
 */
@Composable
internal fun rememberSettingsOutlinedActionButtonBorder(
    interactionSource: MutableInteractionSource,
    enabled: Boolean,
): BorderStroke {
    // Collected as state, so focus changes recompose this and swap the border.
    val isFocused by interactionSource.collectIsFocusedAsState()
    val style = LocalLauncherUiStyle.current
    return when {
        style.isRetro -> ChipHaze.retroBorder()
        isFocused -> BorderStroke(0.dp, Color.Transparent)
        else -> ButtonDefaults.outlinedButtonBorder(enabled = enabled)
    }
}

/**
 * Returns the receiver unchanged when no feedback constant is given, so buttons without focus
 * haptics avoid the composed wrapper.
 */
internal fun Modifier.settingsActionButtonFocusHaptic(
    view: android.view.View,
    focusHapticFeedback: Int?,
): Modifier {
    if (focusHapticFeedback == null) return this
    return this.composed {
        // Remembers the previous hasFocus value so feedback fires only on a transition from
        // unfocused to focused. It does not fire on repeated events while focused or on focus
        // loss.
        val hasFocus = remember { mutableStateOf(false) }
        val onFocusChanged = remember(view, focusHapticFeedback) {
            { focusState: androidx.compose.ui.focus.FocusState ->
                if (focusState.hasFocus && !hasFocus.value) {
                    view.performHapticFeedback(focusHapticFeedback)
                }
                // Updated after the check so the next event compares against this one.
                hasFocus.value = focusState.hasFocus
            }
        }
        onFocusChanged(
            onFocusChanged,
        )
    }
}
