/*
 * Builds the quick options header: an identity group with an optional platform pill and a trailing
 * aspect badge, followed, only while an override is active, by a "Custom" scope badge and a reset
 * chip. The two focusable controls (the identity row when clickable, and the reset chip) register
 * requesters from the shared QuickOptionsRowNav. They route D-pad left/right through
 * headerNeighbour, which asks quickOptionsHeaderStopStep for the adjacent stop and maps it back to
 * a requester. Both cancel upward movement and call nav.onFocusLeftRows when they gain focus. Each
 * piece is tagged with a QuickOptionsHeaderPriority through the header scope.
 */
package com.obnelia.launcher.ui.home.quickoptions

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.designsystem.style.LauncherToggleChip
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick

/**
 * Direction arguments for quickOptionsHeaderStopStep: -1 asks for the previous stop (used for
 * left), 1 for the next (used for right).
 */
private const val HEADER_STOP_BACK = -1
private const val HEADER_STOP_FORWARD = 1

/**
 * Resolves the focus target one stop away from `from` in `direction`. When there is no stop that
 * way, or the nav has no requester for the step, it returns FocusRequester.Cancel, so the key
 * press keeps focus in place instead of falling back to default focus search.
 */
private fun QuickOptionsRowNav.headerNeighbour(
    stops: QuickOptionsHeaderStops,
    from: QuickOptionsHeaderStop,
    direction: Int,
): FocusRequester {
    val step = quickOptionsHeaderStopStep(stops, from, direction) ?: return FocusRequester.Cancel
    return headerRequester(step) ?: FocusRequester.Cancel
}

/**
 * The identity click handler is kept only when stops.identity is true, so the identity row becomes
 * focusable only when it is also a stop that its neighbours navigate to. The spacer and override
 * group appear only with an override.
 */
@Composable
fun QuickOptionsHeaderScope.QuickOptionsHeaderContext(
    platformName: String?,
    hasOverride: Boolean,
    onResetOverride: () -> Unit,
    nav: QuickOptionsRowNav,
    stops: QuickOptionsHeaderStops,
    aspectBadge: @Composable () -> Unit,
    onIdentityClick: (() -> Unit)? = null,
) {
    QuickOptionsIdentityGroup(
        scope = this,
        platformName = platformName,
        nav = nav,
        stops = stops,
        trailingContent = aspectBadge,
        onClick = onIdentityClick.takeIf { stops.identity },
    )
    if (hasOverride) {
        // The spacer uses the same Protected priority as the override group it separates from the
        // identity group.
        Spacer(
            modifier = headerPriority(
                modifier = Modifier,
                priority = QuickOptionsHeaderPriority.Protected,
            ).width(dimensionResource(R.dimen.quick_options_header_context_group_spacing)),
        )
    }
    // Safe to call unconditionally: QuickOptionsOverrideGroup renders nothing when hasOverride is
    // false.
    QuickOptionsOverrideGroup(
        hasOverride = hasOverride,
        platformName = platformName,
        onResetOverride = onResetOverride,
        nav = nav,
        stops = stops,
    )
}

@Composable
private fun QuickOptionsIdentityGroup(
    scope: QuickOptionsHeaderScope,
    platformName: String?,
    nav: QuickOptionsRowNav,
    stops: QuickOptionsHeaderStops,
    trailingContent: @Composable () -> Unit,
    onClick: (() -> Unit)?,
) {
    val trailingSpacing = dimensionResource(R.dimen.quick_options_header_trailing_spacing)
    // The platform pill is only shown for a non-blank platform name.
    val pillName = platformName?.takeIf { it.isNotBlank() }
    val pill: (@Composable () -> Unit)? = if (pillName != null) {
        { QuickOptionsPlatformPill(platformName = pillName) }
    } else {
        null
    }

    // Both branches pass the same spacing, priority, pill and badge; only the clickable branch
    // adds focus, click handling and merged semantics.
    if (onClick == null) {
        // Without a click handler the row is display-only and gets no focus target.
        QuickOptionsIdentityRow(
            spacing = trailingSpacing,
            modifier = with(scope) { Modifier.headerPriority(QuickOptionsHeaderPriority.Identity) },
            identity = pill,
            badge = trailingContent,
        )
        return
    }
    val manager = LocalSoundManager.current
    val shape = RoundedCornerShape(
        dimensionResource(R.dimen.quick_options_header_identity_focus_corner_radius),
    )
    // orEmpty passes an empty argument when platformName is null; the pill itself is hidden in
    // that case.
    val openDesc = stringResource(
        R.string.quick_options_platform_pill_open_appearance_desc,
        platformName.orEmpty(),
    )
    // Modifier order matters: padding comes after settingsInteractiveClick, so the clickable and
    // focus-highlighted shape encloses the padded content. mergeDescendants folds the pill and
    // badge into one node described by openDesc.
    QuickOptionsIdentityRow(
        spacing = trailingSpacing,
        modifier = with(scope) { Modifier.headerPriority(QuickOptionsHeaderPriority.Identity) }.focusRequester(nav.identityRequester())
            .onFocusChanged { if (it.isFocused) nav.onFocusLeftRows() }
            .focusProperties {
                // The header is navigated only sideways here; up is cancelled, and a missing
                // neighbour (for example, back from the first stop) also yields Cancel.
                up = FocusRequester.Cancel
                left = nav.headerNeighbour(stops, QuickOptionsHeaderStop.Identity, HEADER_STOP_BACK)
                right = nav.headerNeighbour(stops, QuickOptionsHeaderStop.Identity, HEADER_STOP_FORWARD)
            }.settingsInteractiveClick(
                soundManager = manager,
                shape = shape,
                focusStyle = SettingsControlFocusStyle.Attached,
                onClick = onClick,
            ).padding(
                horizontal = dimensionResource(R.dimen.quick_options_header_identity_focus_padding_horizontal),
                vertical = dimensionResource(R.dimen.quick_options_header_identity_focus_padding_vertical),
            ).semantics(mergeDescendants = true) { contentDescription = openDesc },
        identity = pill,
        badge = trailingContent,
    )
}

@Composable
private fun QuickOptionsPlatformPill(platformName: String) {
    // Screen readers hear the name wrapped in the pill description string rather than the bare
    // visible text.
    val desc = stringResource(R.string.quick_options_platform_pill_desc, platformName)
    // Single line, ellipsized when the name is too long for the pill.
    Text(
        text = platformName,
        modifier = Modifier.background(
            color = MaterialTheme.colorScheme.secondaryContainer,
            shape = RoundedCornerShape(
                dimensionResource(R.dimen.quick_options_platform_pill_corner_radius),
            ),
        ).padding(
            horizontal = dimensionResource(R.dimen.quick_options_platform_pill_padding_horizontal),
            vertical = dimensionResource(R.dimen.quick_options_platform_pill_padding_vertical),
        ).semantics { contentDescription = desc },
        color = MaterialTheme.colorScheme.onSecondaryContainer,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * Returns before emitting anything without an override. Otherwise the badge and reset chip share
 * one Protected-priority row, spaced like the identity group's trailing content.
 */
@Composable
fun QuickOptionsHeaderScope.QuickOptionsOverrideGroup(
    hasOverride: Boolean,
    platformName: String?,
    onResetOverride: () -> Unit,
    nav: QuickOptionsRowNav,
    stops: QuickOptionsHeaderStops,
) {
    if (!hasOverride) {
        return
    }
    Row(
        modifier = headerPriority(
            modifier = Modifier,
            priority = QuickOptionsHeaderPriority.Protected,
        ),
        horizontalArrangement = Arrangement.spacedBy(
            dimensionResource(R.dimen.quick_options_header_trailing_spacing),
        ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        QuickOptionsScopeBadge(platformName = platformName)
        QuickOptionsHeaderResetChip(
            onResetOverride = onResetOverride,
            nav = nav,
            stops = stops,
        )
    }
}

/**
 * Shows a short label but exposes the fuller description to accessibility. With softWrap off and
 * maxLines 1, the label stays on one line.
 */
@Composable
fun QuickOptionsAspectBadge(
    label: String,
    description: String,
) {
    Text(
        text = label,
        modifier = Modifier.semantics {
            contentDescription = description
        },
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        maxLines = 1,
        softWrap = false,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * "Custom" indicator shown while an override is active. The platform variant of the label is used
 * when a non-blank [platformName] is known.
 */
@Composable
private fun QuickOptionsScopeBadge(
    platformName: String?,
    modifier: Modifier = Modifier,
) {
    val customBadgeDesc = stringResource(R.string.quick_options_scope_custom_badge_desc)
    // Uses the same blank test as the pill, so a name of only spaces gets the generic label. The
    // platform variant string is read without a format argument.
    val badgeText = if (platformName.isNullOrBlank()) {
        stringResource(R.string.quick_options_scope_custom_badge)
    } else {
        stringResource(R.string.quick_options_scope_custom_badge_platform)
    }
    Text(
        text = badgeText,
        modifier = modifier.semantics {
            contentDescription = customBadgeDesc
        },
        color = MaterialTheme.colorScheme.tertiary,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * Always drawn unchecked; the chip acts as a plain button whose click plays through
 * settingsInteractiveClick and then calls onResetOverride. Focus wiring mirrors the identity row,
 * using the Reset stop.
 */
@Composable
private fun QuickOptionsHeaderResetChip(
    onResetOverride: () -> Unit,
    nav: QuickOptionsRowNav,
    stops: QuickOptionsHeaderStops,
) {
    val manager = LocalSoundManager.current
    val shape = RoundedCornerShape(dimensionResource(R.dimen.quick_option_header_chip_corner_radius))
    val resetLabel = stringResource(R.string.quick_options_reset_short)
    val resetDesc = stringResource(R.string.view_settings_reset_to_default)
    LauncherToggleChip(
        checked = false,
        modifier = Modifier.defaultMinSize(
            minHeight = dimensionResource(R.dimen.quick_option_header_chip_height),
        ).focusRequester(nav.resetRequester())
            .onFocusChanged { if (it.isFocused) nav.onFocusLeftRows() }
            .focusProperties {
                up = FocusRequester.Cancel
                left = nav.headerNeighbour(stops, QuickOptionsHeaderStop.Reset, HEADER_STOP_BACK)
                right = nav.headerNeighbour(stops, QuickOptionsHeaderStop.Reset, HEADER_STOP_FORWARD)
            }.settingsInteractiveClick(
                soundManager = manager,
                shape = shape,
                focusStyle = SettingsControlFocusStyle.Attached,
                onClick = onResetOverride,
            ).semantics(mergeDescendants = true) { contentDescription = resetDesc },
        shape = shape,
    ) {
        Row(
            modifier = Modifier.padding(
                horizontal = dimensionResource(R.dimen.quick_option_header_chip_padding_horizontal),
            ),
            horizontalArrangement = Arrangement.spacedBy(
                dimensionResource(R.dimen.quick_option_header_chip_icon_spacing),
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // No description of its own: the chip's merged semantics already announce resetDesc.
            Icon(
                imageVector = Icons.Filled.RestartAlt,
                contentDescription = null,
                modifier = Modifier.size(
                    dimensionResource(R.dimen.quick_option_header_chip_icon_size),
                ),
            )
            // Centres the single-line, unwrapped label within the row's vertical alignment.
            Box(contentAlignment = Alignment.Center) {
                Text(
                    text = resetLabel,
                    softWrap = false,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
