/*
 * Renders the in-game quick menu: a themed wrapper, a full-screen scrim that dismisses on an
 * outside tap, and a card holding a header, an Achievements or Bluetooth body and a footer hint
 * row. Everything is drawn from one QuickMenuUiState, and every user action leaves through
 * QuickMenuCallbacks. QuickMenuCard owns three FocusRequesters and shares them among several
 * consumers: the header's Bluetooth chip, the two tab bodies, a launch effect that places the
 * first focus, and OverlayFocusGuardian, which pulls focus back when it leaves the card. A preview
 * key handler on the achievements body routes D-pad escapes toward the Bluetooth tab chip.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package com.obnelia.launcher.ui.overlay.quickmenu

import android.view.KeyEvent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import coil.compose.AsyncImage
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.input.ControllerPrompt
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.designsystem.style.ChromeSurfaceRole
import com.obnelia.launcher.ui.designsystem.style.LauncherChromeChip
import com.obnelia.launcher.ui.designsystem.style.LauncherHintPill
import com.obnelia.launcher.ui.designsystem.style.LauncherOverlaySurface
import com.obnelia.launcher.ui.designsystem.style.OverlaySurfaceVariant
import com.obnelia.launcher.ui.designsystem.style.ProvideLauncherUiStyle
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.home.retroachievements.ModeCycleButton
import com.obnelia.launcher.ui.home.retroachievements.RetroAchievementsContent
import com.obnelia.launcher.ui.home.retroachievements.RetroAchievementsUiState
import com.obnelia.launcher.ui.overlay.OverlayFocusGuardian
import com.obnelia.launcher.ui.overlay.OverlayStatusPillContent
import com.obnelia.launcher.ui.overlay.OverlayStatusPillRow
import com.obnelia.launcher.ui.overlay.restoreGamepadInputModeOnTouch
import com.obnelia.launcher.ui.theme.ObneLiaTheme
import com.obnelia.launcher.utils.getFloatCompat

/**
 * The in-game Quick Menu. Applies the launcher theme and UI style, then renders the menu with an
 * Achievements/Bluetooth tab row. Achievements reuse [RetroAchievementsContent] inline.
 */
@Composable
internal fun QuickMenuContent(
    state: QuickMenuUiState,
    callbacks: QuickMenuCallbacks,
    soundManager: SoundManager,
) {
    // Every theme input comes from state.themeSpec, and the stored ARGB int is wrapped in a Color
    // for the custom accent.
    ObneLiaTheme(
        theme = state.themeSpec.theme,
        accent = state.themeSpec.accent,
        accentStyle = state.themeSpec.accentStyle,
        customAccent = Color(state.themeSpec.customAccentColorArgb),
        font = state.themeSpec.appFont,
        fontScale = state.themeSpec.fontSizeScale,
    ) {
        // The UI style gets the same accentStyle as the theme, so the two agree on accent
        // treatment inside the menu.
        ProvideLauncherUiStyle(accentStyle = state.themeSpec.accentStyle) {
            QuickMenuScreen(
                soundManager = soundManager,
                themeSpec = state.themeSpec,
                callbacks = callbacks,
                state = state,
            )
        }
    }
}

/** Tap-outside scrim that dismisses the menu. */
@Composable
internal fun QuickMenuScrim(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    // Remembered so the same interaction source survives recompositions; with indication set to
    // null, a tap anywhere on the screen shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // Any tap that reaches this full-screen Box calls onDismiss, so content placed inside must
    // consume its own taps to avoid closing the menu.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .restoreGamepadInputModeOnTouch()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onDismiss,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Content is centred; QuickMenuCard consumes taps on its own area with an empty clickable,
        // so only taps outside it dismiss.
        content()
    }
}

/** The menu card housing header, tabs, body and footer. */
@Composable
internal fun QuickMenuCard(
    state: QuickMenuUiState,
    callbacks: QuickMenuCallbacks,
) {
    // One shape is used for both the surface and the clip, so the fanart and the ripple-free click
    // area share the same rounded corners.
    val cardShape = RoundedCornerShape(dimensionResource(R.dimen.quick_menu_corner_radius))
    // The requesters are remembered so their identity stays fixed across recompositions; the
    // effect, the guardian, the header and the bodies must all hold the same instances.
    val achievementsBodyFocusRequester = remember { FocusRequester() }
    val bluetoothBodyFocusRequester = remember { FocusRequester() }
    val bluetoothTabRequester = remember { FocusRequester() }
    // Written by onFocusChanged on the card's column and read by OverlayFocusGuardian to detect
    // that focus has left the menu.
    var menuHasFocus by remember { mutableStateOf(false) }
    val inputMode = LocalInputModeManager.current
    val focusManager = LocalFocusManager.current

    // On tab or content changes, switch to keyboard input mode and move focus to the tab's body,
    // retrying for a few frames until it has composed. The achievements list is only focused once
    // it has loaded.
    LaunchedEffect(
        state.tab,
        state.achievements is RetroAchievementsUiState.Loaded,
        state.viewMode,
        state.bluetooth.snapshot.availability,
        state.bluetooth.snapshot.devices.map { device -> device.address },
    ) {
        // The target follows the active tab, and only one of the two bodies is composed at a time.
        val initialFocusRequester =
            if (state.tab == QuickMenuTab.Bluetooth) {
                bluetoothBodyFocusRequester
            } else {
                achievementsBodyFocusRequester
            }
        // With tab Achievements and achievements still loading, this is false and the effect ends
        // without focusing; once the loaded state arrives, that key flips to true and the effect
        // restarts. The device-address list is compared by value, so a device being added, removed
        // or reordered also restarts it, and a restart cancels any loop still running.
        val achievementsReady =
            state.tab != QuickMenuTab.Achievements || state.achievements is RetroAchievementsUiState.Loaded
        if (!achievementsReady) return@LaunchedEffect

        // Each attempt waits one frame before asking, so a body composed in this frame has time to
        // attach its requester; the loop stops at the first success and gives up silently after 12
        // failed frames.
        repeat(INITIAL_FOCUS_ATTEMPTS) {
            withFrameNanos { }
            // Keyboard input mode is requested before each attempt so the focus request is made in
            // that mode.
            inputMode.requestInputMode(InputMode.Keyboard)
            if (safeRequestFocus(initialFocusRequester)) return@LaunchedEffect
        }
    }

    // Focus guardian: if focus escapes the menu while it's open, pull it back to the current
    // tab body, falling back to the Bluetooth tab.
    OverlayFocusGuardian(
        active = true,
        hasFocus = menuHasFocus,
        restoreFocus = {
            inputMode.requestInputMode(InputMode.Keyboard)
            val restored =
                if (state.tab == QuickMenuTab.Bluetooth) {
                    // Restoring follows the same tab choice as the initial-focus effect.
                    safeRequestFocus(bluetoothBodyFocusRequester)
                } else {
                    safeRequestFocus(achievementsBodyFocusRequester)
                }
            if (!restored) safeRequestFocus(bluetoothTabRequester)
        },
        restoreAfterTouch = { safeRequestFocus(bluetoothTabRequester) },
    )

    // The empty onClick consumes taps inside the card, while padding by the bezel leaves an outer
    // ring where taps still reach the scrim.
    LauncherOverlaySurface(
        shape = cardShape,
        // Tapping inside the card is consumed so it doesn't fall through to the close-on-outside scrim.
        modifier = Modifier
            .fillMaxSize()
            .padding(dimensionResource(R.dimen.quick_menu_bezel))
            .clip(cardShape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { },
            ),
        variant = OverlaySurfaceVariant.LargePanel,
    ) {
        // Declared before the column, so the backdrop is drawn beneath all the menu chrome.
        FanartBackdrop(fanartUri = state.fanartUri)
        // hasFocus is true while the column or any descendant holds focus, so moving between tabs
        // and bodies keeps menuHasFocus true.
        Column(
            modifier = Modifier
                .fillMaxSize()
                // Tracks menu-region focus for OverlayFocusGuardian; observer-only (no consume)
                // so descendant D-pad traversal is untouched.
                .onFocusChanged { menuHasFocus = it.hasFocus }
                .padding(dimensionResource(R.dimen.quick_menu_padding)),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.quick_menu_row_spacing)),
        ) {
            // The header receives the Bluetooth tab requester, which its Bluetooth chip attaches.
            QuickMenuHeader(
                state = state,
                callbacks = callbacks,
                tabRequester = bluetoothTabRequester,
            )
            // The Bluetooth panel does not depend on a running game, so it is shown even when
            // state.game is null.
            if (state.tab == QuickMenuTab.Bluetooth) {
                QuickMenuBluetoothPanel(
                    state = state.bluetooth,
                    callbacks = callbacks,
                    defaultFocus = bluetoothBodyFocusRequester,
                    modifier = Modifier.weight(1f),
                )
            } else {
                when {
                    // Without a game the achievements body is absent, so the achievements
                    // requester is not attached to anything here.
                    state.game == null -> BodyMessage(stringResource(R.string.quick_menu_no_game), Modifier.weight(1f))
                    else -> {
                        // Keyed on focusManager, so the handler is rebuilt only when the focus
                        // manager changes, not on every recomposition.
                        val bodyEscapeFocusRoute =
                            remember(focusManager) {
                                quickMenuPreviewKeyHandler(
                                    focusManager = focusManager,
                                    bluetoothTabRequester = bluetoothTabRequester,
                                )
                            }
                        // focusGroup keeps D-pad traversal grouped inside the body, and
                        // onPreviewKeyEvent lets the handler see keys before the list's children
                        // do.
                        AchievementsBody(
                            state = state,
                            callbacks = callbacks,
                            bodyFocusRequester = achievementsBodyFocusRequester,
                            modifier =
                                Modifier
                                    .weight(1f)
                                    .focusGroup()
                                    .onPreviewKeyEvent(bodyEscapeFocusRoute),
                        )
                    }
                }
            }
            // The footer's tappable return hint calls the same callback the achievements body uses
            // for its settings action.
            QuickMenuFooter(onClose = callbacks.onReturnToLauncher)
        }
    }
}

/** Subtle fanart backdrop behind the menu chrome (watermark pattern: low alpha + scrim fade). */
@Composable
private fun FanartBackdrop(fanartUri: String?) {
    // With no fanart URI nothing is drawn, so the card shows only its surface.
    if (fanartUri == null) return
    val surfaceColor = MaterialTheme.colorScheme.surface
    Box(modifier = Modifier.fillMaxSize()) {
        // Crop fills the card at the cost of cutting image edges, and FANART_ALPHA keeps the art
        // faint.
        AsyncImage(
            model = fanartUri,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            alpha = FANART_ALPHA,
        )
        // The fade is transparent over the top 35% of the height and then blends to the surface
        // colour at the bottom; at a 1000 px tall card, the fade starts at 350 px and is fully
        // opaque at 1000 px.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(FANART_FADE_START to Color.Transparent, 1f to surfaceColor)),
        )
    }
}

@Composable
private fun QuickMenuHeader(
    state: QuickMenuUiState,
    callbacks: QuickMenuCallbacks,
    tabRequester: FocusRequester,
) {
    // The watermark alpha is a float stored as a dimension resource and read through
    // getFloatCompat.
    val logoAlpha = LocalContext.current.resources.getFloatCompat(R.dimen.ra_overlay_logo_watermark_alpha)
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // The logo matches the header Box's size and is declared before the column, so it sits
        // behind the tabs and title as a watermark.
        state.game?.logoUri?.let { logoUri ->
            AsyncImage(
                model = logoUri,
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Fit,
                alpha = logoAlpha,
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.quick_menu_row_spacing))) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.quick_menu_row_spacing)),
            ) {
                QuickMenuTabs(
                    tab = state.tab,
                    onSelectTab = callbacks.onSelectTab,
                    requester = tabRequester,
                )
                // The weighted spacer pushes the status pill to the header's right edge.
                Spacer(Modifier.weight(1f))
                // The pill slot is empty when state.statusPill is null.
                state.statusPill?.let {
                    QuickMenuStatusPill(it)
                }
            }
            QuickMenuGameContext(state = state, callbacks = callbacks)
        }
    }
}

@Composable
private fun QuickMenuGameContext(
    state: QuickMenuUiState,
    callbacks: QuickMenuCallbacks,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.quick_menu_row_spacing)),
    ) {
        Image(
            painter = painterResource(R.drawable.ic_obnelia_logo),
            contentDescription = null,
            modifier = Modifier.size(dimensionResource(R.dimen.quick_menu_brand_mark_size)),
        )
        // Falls back to the eyebrow string when no game is running; a long title is cut to one
        // line with an ellipsis.
        Text(
            text = state.game?.gameName ?: stringResource(R.string.quick_menu_eyebrow),
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The view-mode toggle exists only while a game is present.
        if (state.game != null) {
            // Laid out at its measured size on both tabs but placed only on Achievements, so the
            // title width stays the same when switching tabs. For example, a 48 dp button still
            // reserves 48 dp on the Bluetooth tab.
            val showModeToggle = state.tab == QuickMenuTab.Achievements
            // The toggle keeps its slot outside the Achievements tab but is neither drawn,
            // focusable nor exposed to accessibility there.
            Box(
                modifier =
                    Modifier
                        .then(if (showModeToggle) Modifier else Modifier.clearAndSetSemantics { })
                        .focusProperties { canFocus = showModeToggle }
                        .layout { measurable, constraints ->
                            val placeable = measurable.measure(constraints)
                            // The layout reports the full measured size even when nothing is
                            // placed, which is what reserves the empty slot.
                            layout(placeable.width, placeable.height) {
                                if (showModeToggle) placeable.placeRelative(0, 0)
                            }
                        },
                contentAlignment = Alignment.TopStart,
            ) {
                // The button is always composed so it can be measured; hiding is done entirely by
                // the modifiers above.
                ModeCycleButton(viewMode = state.viewMode, onCycleViewMode = callbacks.onCycleViewMode)
            }
        }
    }
}

/** Pill-shaped top-bar chip that draws a focus border while focused and can be emphasized. */
@Composable
fun TopBarChip(
    onClick: (() -> Unit)? = null,
    focusRequester: FocusRequester? = null,
    emphasized: Boolean = false,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Tracks whether this chip or anything inside it is focused; only that drives the border.
    var chipHasFocus by remember { mutableStateOf(false) }
    // The border uses the primary colour only while focused, and is null otherwise.
    val focusBorder =
        if (chipHasFocus) {
            BorderStroke(
                dimensionResource(R.dimen.settings_focus_border_width),
                MaterialTheme.colorScheme.primary,
            )
        } else {
            null
        }
    // onFocusChanged comes before the optional requester in the chain, and the requester is
    // attached only when a caller passes one.
    LauncherChromeChip(
        role = if (emphasized) ChromeSurfaceRole.Emphasized else ChromeSurfaceRole.Chrome,
        modifier =
            modifier
                .onFocusChanged { chipHasFocus = it.hasFocus }
                .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier),
        onClick = onClick,
        shape = RoundedCornerShape(50),
        border = focusBorder,
    ) {
        Row(
            modifier =
                Modifier.padding(
                    horizontal = dimensionResource(R.dimen.quick_menu_pill_padding_horizontal),
                    vertical = dimensionResource(R.dimen.quick_menu_pill_padding_vertical),
                ),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.quick_menu_pill_gap)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Content colour is set to onSurface so icons and text inside the chip pick it up
            // without their own tint.
            CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onSurface) {
                content()
            }
        }
    }
}

@Composable
private fun QuickMenuTabs(
    tab: QuickMenuTab,
    onSelectTab: (QuickMenuTab) -> Unit,
    requester: FocusRequester,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.quick_menu_pill_gap)),
    ) {
        // The L2 and R2 pills only show the shoulder buttons beside the tabs; this code does not
        // handle those keys.
        LauncherHintPill(controllerPromptFor(KeyEvent.KEYCODE_BUTTON_L2), compact = true)
        // The Achievements chip gets no requester; only the Bluetooth chip carries the shared one
        // used for fallback focus.
        TopBarChip(
            onClick = { onSelectTab(QuickMenuTab.Achievements) },
            emphasized = tab == QuickMenuTab.Achievements,
            content = { achievementsTabLabel() },
        )
        TopBarChip(
            onClick = { onSelectTab(QuickMenuTab.Bluetooth) },
            emphasized = tab == QuickMenuTab.Bluetooth,
            focusRequester = requester,
            content = { bluetoothTabLabel() },
        )
        LauncherHintPill(controllerPromptFor(KeyEvent.KEYCODE_BUTTON_R2), compact = true)
    }
}

@Composable
fun QuickMenuStatusPill(
    pill: OverlayStatusPillContent,
    modifier: Modifier = Modifier,
) {
    // Uses the same pill shape and paddings as TopBarChip but is not clickable.
    LauncherChromeChip(
        role = ChromeSurfaceRole.Chrome,
        modifier = modifier,
        shape = RoundedCornerShape(50),
    ) {
        // Separate tints for normal, error and loading states are mapped to onSurface, error and
        // primary.
        OverlayStatusPillRow(
            pill = pill,
            tintColor = MaterialTheme.colorScheme.onSurface,
            errorTintColor = MaterialTheme.colorScheme.error,
            loadingTintColor = MaterialTheme.colorScheme.primary,
            modifier =
                Modifier.padding(
                    horizontal = dimensionResource(R.dimen.quick_menu_pill_padding_horizontal),
                    vertical = dimensionResource(R.dimen.quick_menu_pill_padding_vertical),
                ),
        )
    }
}

@Composable
private fun AchievementsBody(
    state: QuickMenuUiState,
    callbacks: QuickMenuCallbacks,
    bodyFocusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    // The settings action of the achievements content is wired to return to the launcher.
    RetroAchievementsContent(
        state = state.achievements,
        onRetry = callbacks.onRetryAchievements,
        onOpenSettings = callbacks.onReturnToLauncher,
        defaultFocusRequester = bodyFocusRequester,
        viewMode = state.viewMode,
        selectedAchievementId = state.selectedAchievementId,
        onAchievementFocused = callbacks.onAchievementFocused,
        modifier = modifier,
    )
}

@Composable
private fun BodyMessage(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Fills the width and centres the message; the caller supplies the weight that gives it the
    // body's height.
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = META_LINE_ALPHA),
        )
    }
}

/**
 * Footer row with the return-to-launcher and close hints. The return hint can be tapped but is
 * kept out of focus traversal.
 */
@Composable
private fun QuickMenuFooter(onClose: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.quick_menu_footer_gap)),
    ) {
        // The X button prompt labels the return action.
        val exitPrompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_X)
        // canFocus = false keeps the hint out of D-pad traversal while it still responds to taps
        // through clickable.
        FooterHint(
            prompt = exitPrompt,
            text = stringResource(R.string.quick_menu_return_to_launcher),
            modifier =
                Modifier
                    .focusProperties { canFocus = false }
                    .clickable(onClick = onClose),
        )
        Spacer(Modifier.weight(1f))
        // The close hint only shows the B prompt and has no click handler of its own.
        FooterHint(
            prompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_B),
            text = stringResource(R.string.quick_menu_close),
        )
    }
}

@Composable
private fun FooterHint(
    prompt: ControllerPrompt,
    text: String,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.quick_menu_pill_gap)),
    ) {
        // Compact pills keep the footer hints the same size as the tab-row pills.
        LauncherHintPill(prompt = prompt, compact = true)
        Text(
            text = text,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = META_LINE_ALPHA),
        )
    }
}

// Fanart is intentionally faint so it reads as ambience behind the dense menu UI, not a picture.
private const val FANART_ALPHA = 0.28f
/**
 * Fraction of the card height where the fanart fade begins; above it, the image shows at
 * FANART_ALPHA alone.
 */
private const val FANART_FADE_START = 0.35f
/**
 * Upper bound on frames the initial-focus effect waits for the body to attach its requester.
 */
private const val INITIAL_FOCUS_ATTEMPTS = 12

// Lowered-emphasis alpha for secondary text.
private const val META_LINE_ALPHA = 0.78f
