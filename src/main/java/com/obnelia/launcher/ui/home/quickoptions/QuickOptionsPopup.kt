/*
 * Builds a gamepad-driven quick options panel inside an overlay shell, optionally editing a draft
 * that adds a header, save shortcuts and a save footer. Key events pass first to the peek, then to
 * the draft's save shortcuts, and only then to row navigation. The header stops are computed once
 * and given to both the header and the cards. Opening the platform appearance is routed through
 * the teleport so that it runs only after the exit animation. When the row count drops, focus is
 * moved back onto a remaining row.
 */
package com.obnelia.launcher.ui.home.quickoptions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text

import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.QuickOptionsCoverShapeHeaderBadge
import com.obnelia.launcher.ui.home.viewSettingsPopupSpec
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import com.obnelia.launcher.ui.overlay.overlayWindowFill

/**
 * Save shortcuts exist only when there is a draft to save.
 */
val QuickOptionsDraft?.hasSaveShortcuts: Boolean
    get() = this != null

/**
 * With no draft the result is None; otherwise the stops depend on the platform name, whether an
 * override exists and whether an appearance callback was supplied.
 */
fun quickOptionsHeaderStopsFor(draft: QuickOptionsDraft?): QuickOptionsHeaderStops =
    draft?.let {
        quickOptionsHeaderStops(
            it.scope.platformName,
            it.scope.hasExistingOverride,
            it.callbacks.onOpenPlatformAppearance != null,
        )
    } ?: QuickOptionsHeaderStops.None

/**
 * Hidden hints win over the draft check, so a spec with a draft but showGamepadHints false still
 * gets no footer at all.
 */
fun quickOptionsFooterFor(spec: QuickOptionsPopupSpec): QuickOptionsFooter =
    when {
        !spec.showGamepadHints -> QuickOptionsFooter.None
        spec.draft == null -> QuickOptionsFooter.Back
        else -> QuickOptionsFooter.Save
    }

/**
 * Shows the quick options either without a draft (no header, a Back footer) or with a draft
 * to edit (a header with the cover badge and reset, a save footer and save shortcuts).
 */
@Composable
fun QuickOptionsPopup(
    spec: QuickOptionsPopupSpec,
    cards: List<QuickOptionsCard>,
) {
    val nav = rememberQuickOptionsRowNav()
    val peek = rememberQuickOptionsPeek()
    val teleport = rememberQuickOptionsTeleport()
    val draft = spec.draft
    // The same stops value goes to the header context and to the cards, so header focus targets
    // and card navigation agree.
    val stops = quickOptionsHeaderStopsFor(draft)

    // Remembered so the shell gets one dismiss callback per spec and teleport.
    val dismiss = remember(spec, teleport) {
        {
            // The caller's dismiss handler runs before the teleport is told, so any deferred
            // destination comes after the spec's own dismissal.
            spec.onDismiss()
            teleport.onDismissed()
        }
    }

    // Initial focus goes to the row chosen from the cards, and the peek's alpha fades the whole
    // panel at the layer level.
    GamepadOverlayShell(
        onDismiss = dismiss,
        initialFocusRequester = nav.requester(quickOptionInitialFocusRow(cards)),
        animation = OverlayAnimation.CenterScale(),
        modifier = Modifier
            .overlayWindowFill(spec = viewSettingsPopupSpec())
            .graphicsLayer { alpha = peek.alpha() },
        cornerRadius = dimensionResource(R.dimen.settings_popup_shell_corner_radius),
    ) { requestDismiss ->
        val onKey = remember(peek, spec, draft, nav, cards) {
            { event: KeyEvent ->
                when {
                    // The peek gets the key first.
                    peek.onKey(event, spec.tabNav) -> true
                    // Save shortcuts are checked before row navigation.
                    draft != null && handleQuickOptionsSaveKey(
                        event,
                        hasChanges = draft.scope.hasChanges,
                        hasPlatformTarget = !draft.scope.platformName.isNullOrBlank(),
                        onSaveForPlatform = draft.callbacks.onSaveForPlatform,
                        onSaveForAllPlatforms = draft.callbacks.onSaveForAllPlatforms,
                        isSaving = draft.scope.isSaving,
                    ) -> true
                    else -> nav.handleRowKey(event, cards, spec.tabNav)
                }
            }
        }

        val postersTitleIcon = spec.titleIcon
        QuickOptionsScaffold(
            title = spec.title,
            modifier = Modifier.onPreviewKeyEvent(onKey),
            icon = postersTitleIcon,
            headerAfterTitle = draft?.let { d ->
                {
                    // The header exists only with a draft; onIdentityClick is null when the draft
                    // has no appearance callback.
                    QuickOptionsHeaderContext(
                        platformName = d.scope.platformName,
                        hasOverride = d.scope.hasExistingOverride,
                        onResetOverride = d.callbacks.onResetOverride,
                        nav = nav,
                        stops = stops,
                        aspectBadge = {
                            QuickOptionsCoverShapeHeaderBadge(badge = d.scope.aspectBadge)
                        },
                        onIdentityClick = afterExitAnimation(
                            teleport = teleport,
                            onOpenPlatformAppearance = d.callbacks.onOpenPlatformAppearance,
                            requestDismiss = requestDismiss,
                        ),
                    )
                }
            },
            labels = if (draft?.scope?.saveError == true) {
                { QuickOptionsSaveErrorText() }
            } else {
                // The comparison with true also covers a null draft, so the error line appears
                // only when a draft reports a failed save.
                null
            },
            footer = when (quickOptionsFooterFor(spec)) {
                QuickOptionsFooter.None -> null
                // The Back footer shows column hints only when navigation has more than one
                // column.
                QuickOptionsFooter.Back -> {
                    {
                        QuickOptionsBackFooter(
                            onDismiss = spec.onDismiss,
                            tabNav = spec.tabNav,
                            showColumns = nav.columns > 1,
                        )
                    }
                }
                QuickOptionsFooter.Save -> {
                    {
                        // This cannot fail: the Save footer is chosen only when spec.draft is
                        // non-null, and draft is that same value.
                        val d = requireNotNull(draft) { "a save footer without a draft to save" }
                        QuickOptionsSaveFooter(
                            platformName = d.scope.platformName,
                            hasChanges = d.scope.hasChanges,
                            tabNav = spec.tabNav,
                            showColumns = nav.columns > 1,
                            onSaveForPlatform = d.callbacks.onSaveForPlatform,
                            onSaveForAllPlatforms = d.callbacks.onSaveForAllPlatforms,
                            onDismiss = spec.onDismiss,
                            isSaving = d.scope.isSaving,
                        )
                    }
                }
            },
        ) {
            QuickOptionsCards(
                cards = cards,
                nav = nav,
                headerStops = stops,
            )
            // It runs inside the content so that it sees each new list of cards the panel is
            // given.
            RecoverFocusWhenARowVanishes(cards, nav)
        }
    }
}

/**
 * Refocuses a row that still exists when rows disappear under the current focus. It compares each
 * new total row count with the one stored on the previous run.
 */
@Composable
internal fun RecoverFocusWhenARowVanishes(
    cards: List<QuickOptionsCard>,
    nav: QuickOptionsRowNav,
) {
    // The total is taken over all cards, so cards with 3 and 2 rows give 5.
    val rowCount = cards.sumOf { it.rows.size }

    // Only a drop in the row count triggers recovery, and only while a row is tracked as
    // focused.
    val previousRowCount = remember { mutableIntStateOf(rowCount) }
    // On the first run the stored count equals rowCount, so nothing shrinks and focus is left
    // alone.
    LaunchedEffect(rowCount) {
        val shrank = rowCount < previousRowCount.intValue
        // The stored count is updated before the checks, so a drop to zero is still recorded as
        // the baseline for the next change.
        previousRowCount.intValue = rowCount
        if (shrank && rowCount > 0) {
            val focusedRow = nav.focusedRow
            // A negative focused row means no row is tracked, so there is nothing to move.
            if (focusedRow < 0) return@LaunchedEffect
            // Clamp the focused row into the rows that remain.
            runCatching { nav.requester(focusedRow.coerceAtMost(rowCount - 1)).requestFocus() }
        }
    }
}

/**
 * Opening the platform appearance leaves through the panel's exit animation: the destination is
 * recorded on [teleport] and run once the dismissal has finished. Null without a destination.
 */
private fun afterExitAnimation(
    teleport: QuickOptionsTeleport,
    onOpenPlatformAppearance: (() -> Unit)?,
    requestDismiss: () -> Unit,
): (() -> Unit)? = onOpenPlatformAppearance?.let { open -> { teleport.leaveFor(open, requestDismiss) } }

/** The line under the options when saving the draft failed. */
@Composable
private fun QuickOptionsSaveErrorText() {
    // Drawn in the theme's error color at bodySmall size under the options.
    Text(
        text = stringResource(R.string.view_settings_save_failed),
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodySmall,
    )
}
