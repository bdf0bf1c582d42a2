/*
 * Renders one Quick Options settings row and turns each control kind into tap and step actions.
 * QuickOptionRow asks primaryAction for the tile-body tap and builds one frame modifier: size,
 * focus tracking, then a click or focus-only handler, disabled alpha and padding. It passes that
 * frame to a one-line or two-line body, which lays out the icon tile, label and control slot. The
 * row's focus (only when enabled) is published through LocalQuickOptionRowFocused, so the label
 * and the selected segment scroll only while their row is focused. Steps from segments, sliders
 * and steppers go through stepAction, and stepActionForRepeat is the entry point for repeated key
 * events.
 */
package com.obnelia.launcher.ui.home.quickoptions

import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.designsystem.style.LauncherSettingsSurface
import com.obnelia.launcher.ui.designsystem.style.LauncherToggleChip
import com.obnelia.launcher.ui.designsystem.style.SettingsSurfaceRole
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick
import com.obnelia.launcher.ui.modifiers.settingsInteractiveFocus
import com.obnelia.launcher.ui.modifiers.settingsTapOnlyClick

/**
 * Pause between marquee loops of a focused label; the delay before the first loop is
 * FOCUSED_MARQUEE_INITIAL_DELAY_MS further down.
 */
private const val FOCUSED_MARQUEE_REPEAT_DELAY_MS = 1000
/**
 * Applied inside the frame, which already fades disabled rows with its own alpha, so a disabled
 * action's readout and chevron end up at 0.4 times the row's disabled alpha.
 */
private const val QUICK_OPTION_ACTION_DISABLED_ALPHA = 0.4f
/**
 * Defaults to false, so text composed outside a QuickOptionRow never scrolls; QuickOptionRow
 * provides isFocused && spec.enabled.
 */
private val LocalQuickOptionRowFocused = compositionLocalOf { false }

/**
 * Composable only because it reads MaterialTheme.colorScheme; the same color tints the icon and
 * fills the tile.
 */
@Composable
private fun QuickOptionAccent.color() =
    when (this) {
        QuickOptionAccent.Primary -> MaterialTheme.colorScheme.primary
        QuickOptionAccent.Secondary -> MaterialTheme.colorScheme.secondary
        QuickOptionAccent.Tertiary -> MaterialTheme.colorScheme.tertiary
    }

/**
 * Tile-body tap intent contributed by the control kind.
 *
 * - [QuickOptionControl.Switch] toggles the row (hence the real [Switch] does not take focus).
 * - [QuickOptionControl.SegmentedIcons] and [QuickOptionControl.SegmentedText] cycle to the next segment (wrapping).
 * - [QuickOptionControl.Action] invokes its action.
 * - [QuickOptionControl.Slider]/[QuickOptionControl.Stepper] contribute only via
 *   [stepAction]; their tile body has no tap.
 *
 * `null` means the row is focusable only.
 */
fun QuickOptionControl.primaryAction(): (() -> Unit)? =
    when (this) {
        is QuickOptionControl.Switch -> {
            { onCheckedChange(!checked) }
        }

        is QuickOptionControl.SegmentedIcons<*> -> {
            // A tile tap on a segmented control is a forward step, so it is null whenever
            // segmentStepAction finds no step, for example when the selected value is not among
            // the options.
            stepAction(direction = 1)
        }

        is QuickOptionControl.SegmentedText<*> -> {
            stepAction(direction = 1)
        }

        is QuickOptionControl.Action -> {
            { onInvoke() }
        }

        is QuickOptionControl.Slider,
        is QuickOptionControl.Stepper,
        -> {
            // A null primary action makes QuickOptionRow fall back to quickOptionRowFocusOnly
            // instead of a click handler.
            null
        }
    }

/**
 * Single step contributed by the control kind.
 *
 * - [QuickOptionControl.Slider] steps by its [QuickOptionControl.Slider.step].
 * - [QuickOptionControl.Stepper] steps its value within [QuickOptionControl.Stepper.range].
 * - [QuickOptionControl.SegmentedIcons] and [QuickOptionControl.SegmentedText] move to an adjacent segment.
 * - Switch and Action contribute `null`.
 *
 * `null` is also returned when no step is possible.
 */
fun QuickOptionControl.stepAction(direction: Int): (() -> Unit)? =
    when (this) {
        is QuickOptionControl.SegmentedIcons<*> -> segmentStepAction(direction)
        is QuickOptionControl.SegmentedText<*> -> segmentStepAction(direction)
        is QuickOptionControl.Slider -> quickOptionSliderStep(value, range, step, direction)?.let { nextValue ->
            { onValueChange(nextValue) }
        }

        is QuickOptionControl.Stepper -> quickOptionStepperStep(value, range, direction)?.let { nextValue ->
            { onValueChange(nextValue) }
        }

        is QuickOptionControl.Switch -> {
            // A switch has no directional step, so stepping it does nothing.
            null
        }

        is QuickOptionControl.Action -> {
            // An action has no directional step either; it only runs through primaryAction.
            null
        }
    }

/**
 * Repeat policy for [stepAction]. Wrapping segmented controls ignore repeated key events;
 * bounded controls repeat normally.
 */
fun QuickOptionControl.stepActionForRepeat(direction: Int, repeatCount: Int): (() -> Unit)? {
    // repeatCount 0 is the first event. For example, repeatCount 3 on a SegmentedText returns
    // null, so holding a direction does not keep cycling segments, while a Stepper with
    // repeatCount 3 still steps through stepAction.
    if (repeatCount != 0 && wrapsOnStep()) {
        return null
    }
    // Slider and Stepper reach this line for every repeat. Switch and Action also get here but
    // yield null.
    return stepAction(direction)
}

/**
 * Only the two segmented kinds count as wrapping. Everything else goes through stepActionForRepeat
 * on every repeat.
 */
private fun QuickOptionControl.wrapsOnStep(): Boolean =
    this is QuickOptionControl.SegmentedIcons<*> || this is QuickOptionControl.SegmentedText<*>

/**
 * Both generic kinds expose their options as star-projected lists. Other kinds give an empty list
 * so callers can iterate without a type check.
 */
private fun QuickOptionControl.segmentOptions(): List<QuickOptionSegment<*>> =
    when (this) {
        is QuickOptionControl.SegmentedIcons<*> -> options
        is QuickOptionControl.SegmentedText<*> -> options
        else -> emptyList()
    }

/**
 * Matches by equality on each option's value, so with duplicate values the first match wins; it
 * returns -1 when nothing matches or the control is not segmented.
 */
private fun QuickOptionControl.selectedSegmentIndex(): Int =
    when (this) {
        is QuickOptionControl.SegmentedIcons<*> -> options.indexOfFirst { it.value == selected }
        is QuickOptionControl.SegmentedText<*> -> options.indexOfFirst { it.value == selected }
        else -> -1
    }

private fun QuickOptionControl.selectSegmentAction(index: Int): (() -> Unit)? {
    // The unchecked cast erases the segment type, and the value handed to select always comes from
    // this same control's options list.
    @Suppress("UNCHECKED_CAST")
    val select =
        when (this) {
            is QuickOptionControl.SegmentedIcons<*> -> onSelected as (Any?) -> Unit
            is QuickOptionControl.SegmentedText<*> -> onSelected as (Any?) -> Unit
            else -> return null
        }
    // An index outside the options yields no action rather than an exception.
    val value = segmentOptions().getOrNull(index)?.value ?: return null
    // The value is captured now, so invoking the lambda later selects that segment even if the
    // selection has changed in the meantime.
    return { select(value) }
}

private fun QuickOptionControl.segmentStepAction(direction: Int): (() -> Unit)? {
    // Example: options [A, B, C] with B selected gives currentIndex 1, and
    // quickOptionSegmentStep(1, 3, direction) decides the next index, including what happens at
    // either end.
    val currentIndex = selectedSegmentIndex()
    // With an unknown selection there is no start point, so no step is offered.
    if (currentIndex < 0) return null
    val nextIndex = quickOptionSegmentStep(currentIndex, segmentOptions().size, direction) ?: return null
    return selectSegmentAction(nextIndex)
}

/**
 * Quick Options row.
 *
 * @param extraModifier applied after the size modifiers and before the row's own focus handling.
 */
@Composable
fun QuickOptionRow(
    spec: QuickOptionRowSpec,
    modifier: Modifier = Modifier,
    extraModifier: Modifier = Modifier,
    onControlInteraction: (() -> Unit)? = null,
) {
    // Passed to the click and focus modifiers, which receive it for their feedback.
    val soundManager = LocalSoundManager.current
    val shape = RoundedCornerShape(dimensionResource(R.dimen.quick_option_row_corner_radius))
    // The resource stores a whole-number percent. For example, 38 becomes 0.38.
    val disabledAlpha = integerResource(R.integer.quick_option_row_disabled_alpha_percent) / 100f
    // Recomputed on every recomposition from the current spec, so the lambda captures the latest
    // checked or selected value.
    val primaryAction = spec.control.primaryAction()
    val twoLine = spec.layout == QuickOptionRowLayout.TwoLine
    // Set from hasFocus, which is also true when a child such as a segment button holds focus, not
    // just the row itself.
    var isFocused by remember { mutableStateOf(false) }

    // Order matters: size first, then extraModifier, then the focus observer, click or focus
    // handling and alpha. Padding comes last, so it sits inside the clickable and focus-styled
    // area.
    val frame =
        modifier
            .fillMaxWidth()
            .heightIn(
                min =
                    dimensionResource(
                        if (twoLine) {
                            R.dimen.quick_option_row_two_line_min_height
                        } else {
                            R.dimen.quick_option_row_min_height
                        },
                    ),
            ).then(extraModifier)
            .onFocusChanged { isFocused = it.hasFocus }
            .then(
                when {
                    // Disabled rows get neither a click nor a focus modifier. They are not tap
                    // targets and the frame adds no focusable of its own.
                    !spec.enabled -> {
                        Modifier
                    }
                    // Switch, segmented and Action rows make the whole tile clickable. For a
                    // switch, this path calls onCheckedChange directly, without
                    // onControlInteraction.
                    primaryAction != null -> {
                        Modifier.settingsInteractiveClick(
                            soundManager = soundManager,
                            shape = shape,
                            focusStyle = SettingsControlFocusStyle.Attached,
                            onClick = primaryAction,
                        )
                    }
                    // Focus only (Slider/Stepper: their -/+ buttons act).
                    else -> {
                        Modifier.quickOptionRowFocusOnly(soundManager, shape)
                    }
                },
            ).then(if (spec.enabled) Modifier else Modifier.alpha(disabledAlpha))
            .padding(
                horizontal = dimensionResource(R.dimen.quick_option_row_padding_horizontal),
                vertical =
                    if (twoLine) {
                        dimensionResource(R.dimen.quick_option_row_two_line_padding_vertical)
                    } else {
                        // One-line rows get no vertical padding and rely on the minimum height for
                        // vertical room.
                        0.dp
                    },
            )

    // Focus is only published for enabled rows, so a disabled row's label never scrolls even if
    // focus lands inside it.
    CompositionLocalProvider(LocalQuickOptionRowFocused provides (isFocused && spec.enabled)) {
        // The two-line layout moves the control to its own full-width line below the label.
        if (twoLine) {
            QuickOptionTwoLineRowBody(spec, frame, onControlInteraction)
        } else {
            QuickOptionStandardRowBody(spec, frame, onControlInteraction)
        }
    }
}

@Composable
private fun QuickOptionStandardRowBody(
    spec: QuickOptionRowSpec,
    modifier: Modifier,
    onControlInteraction: (() -> Unit)?,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.quick_option_row_spacing)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The hint text appears only while the row is disabled; enabled rows pass null.
        QuickOptionIconTile(spec.icon, spec.accent)
        // The label takes the remaining width; the control sizes to its content.
        QuickOptionRowLabel(spec.label, spec.hint.takeIf { !spec.enabled }, Modifier.weight(1f))
        // The control slot gets no weight, so it takes its natural width and the label gets the
        // rest.
        QuickOptionControlSlot(spec.control, spec.label, spec.enabled, onControlInteraction)
    }
}

/**
 * Icon and label on the first line, control full-width below it.
 */
@Composable
private fun QuickOptionTwoLineRowBody(
    spec: QuickOptionRowSpec,
    modifier: Modifier,
    onControlInteraction: (() -> Unit)?,
) {
    Column(
        modifier = modifier,
        verticalArrangement =
            Arrangement.spacedBy(
                dimensionResource(R.dimen.quick_option_row_two_line_spacing),
                Alignment.CenterVertically,
            ),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement =
                Arrangement.spacedBy(dimensionResource(R.dimen.quick_option_row_spacing)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            QuickOptionIconTile(spec.icon, spec.accent)
            QuickOptionRowLabel(spec.label, spec.hint.takeIf { !spec.enabled }, Modifier.weight(1f))
        }
        // fillWidth makes each segment share the width equally and show its text label.
        QuickOptionControlSlot(
            control = spec.control,
            label = spec.label,
            enabled = spec.enabled,
            onControlInteraction = onControlInteraction,
            fillWidth = true,
        )
    }
}

@Composable
private fun QuickOptionRowLabel(label: String, hint: String?, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Single line and ellipsized; scrolls (marquee) only while the row has focus.
        val focused = LocalQuickOptionRowFocused.current
        Text(
            text = label,
            modifier = Modifier.focusedMarquee(focused),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.labelMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Null for every enabled row, because callers pass the hint only when spec.enabled is
        // false.
        if (hint != null) {
            Text(
                text = hint,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Delay after focus before the label starts scrolling.
 */
private const val FOCUSED_MARQUEE_INITIAL_DELAY_MS = 500

/**
 * Focus styling only, for a Quick Options tile that has no primary action (Slider/Stepper).
 * `focusable` keeps the row itself a traversal stop.
 */
private fun Modifier.quickOptionRowFocusOnly(soundManager: SoundManager, shape: Shape): Modifier =
    this
        .settingsInteractiveFocus(
            soundManager = soundManager,
            shape = shape,
            focusStyle = SettingsControlFocusStyle.Attached,
        ).focusable()

/**
 * Horizontal marquee that runs only while [focused]; otherwise the modifier is left unchanged.
 */
private fun Modifier.focusedMarquee(focused: Boolean): Modifier =
    if (focused) {
        // Int.MAX_VALUE iterations keep it looping for as long as the row stays focused. Once
        // focus leaves, the modifier is dropped and scrolling stops.
        basicMarquee(
            iterations = Int.MAX_VALUE,
            repeatDelayMillis = FOCUSED_MARQUEE_REPEAT_DELAY_MS,
            initialDelayMillis = FOCUSED_MARQUEE_INITIAL_DELAY_MS,
        )
    } else {
        this
    }

/**
 * Divisor that turns whole-number percent resources into 0..1 alpha values.
 */
private const val PERCENT = 100f

@Composable
private fun QuickOptionIconTile(vector: ImageVector, accent: QuickOptionAccent) {
    // The tint is used twice: fully opaque on the icon and, with the resource alpha, as the tile
    // background.
    val tint = accent.color()
    Box(
        modifier =
            Modifier
                .size(dimensionResource(R.dimen.quick_option_row_icon_tile_size))
                .clip(
                    RoundedCornerShape(
                        dimensionResource(R.dimen.quick_option_row_icon_tile_corner_radius),
                    ),
                ).background(
                    tint.copy(
                        alpha = integerResource(R.integer.quick_option_row_icon_tile_fill_alpha_percent) / PERCENT,
                    ),
                ),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = vector,
            contentDescription = null,
            modifier = Modifier.size(dimensionResource(R.dimen.quick_option_row_icon_size)),
            tint = tint,
        )
    }
}

@Composable
private fun QuickOptionControlSlot(
    control: QuickOptionControl,
    label: String,
    enabled: Boolean,
    onControlInteraction: (() -> Unit)?,
    fillWidth: Boolean = false,
) {
    // In the Slider and Stepper branches, onControlInteraction fires before the step even when
    // stepAction returns null, for example at the end of the range.
    when (control) {
        is QuickOptionControl.SegmentedIcons<*>,
        is QuickOptionControl.SegmentedText<*>,
        -> QuickOptionSegmentedControl(control, enabled, onControlInteraction, fillWidth)
        is QuickOptionControl.Switch -> QuickOptionSwitch(control, label, enabled, onControlInteraction)
        is QuickOptionControl.Action -> QuickOptionActionControl(control, enabled)
        is QuickOptionControl.Slider ->
            QuickOptionValueControl(
                valueText = control.valueText,
                label = label,
                enabled = enabled,
                trackFraction = control.trackFraction(),
                onStep = { direction ->
                    onControlInteraction?.invoke()
                    control.stepAction(direction)?.invoke()
                },
            )

        is QuickOptionControl.Stepper ->
            QuickOptionValueControl(
                valueText = control.valueText,
                label = label,
                enabled = enabled,
                trackFraction = null,
                onStep = { direction ->
                    onControlInteraction?.invoke()
                    control.stepAction(direction)?.invoke()
                },
            )
    }
}

/**
 * Example: range 0..10 with value 2.5 gives 0.25, and a value of 12 is clamped to 1. Values
 * outside the range never overflow the track.
 */
private fun QuickOptionControl.Slider.trackFraction(): Float {
    val span = range.endInclusive - range.start
    // An empty or inverted range would divide by zero or a negative span, so the track shows as
    // empty instead.
    if (span <= 0f) return 0f
    return ((value - range.start) / span).coerceIn(0f, 1f)
}

@Composable
private fun QuickOptionSegmentedControl(
    control: QuickOptionControl,
    enabled: Boolean,
    onControlInteraction: (() -> Unit)?,
    fillWidth: Boolean,
) {
    val options = control.segmentOptions()
    // -1 leaves every segment unselected, and no segment is highlighted.
    val selectedIndex = control.selectedSegmentIndex()
    LauncherSettingsSurface(
        role = SettingsSurfaceRole.Field,
        modifier = (if (fillWidth) Modifier.fillMaxWidth() else Modifier),
        enabled = enabled,
        shape = RoundedCornerShape(dimensionResource(R.dimen.quick_option_segment_tray_corner_radius)),
    ) {
        Row(
            modifier =
                (if (fillWidth) Modifier.fillMaxWidth() else Modifier)
                    .padding(dimensionResource(R.dimen.quick_option_segment_tray_padding)),
            horizontalArrangement =
                Arrangement.spacedBy(
                    dimensionResource(R.dimen.quick_option_segment_spacing),
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A segment click selects that index directly rather than stepping, so the wrapping
            // and repeat rules do not apply here.
            options.forEachIndexed { index, option ->
                QuickOptionSegmentButton(
                    option = option,
                    selected = index == selectedIndex,
                    enabled = enabled,
                    modifier = if (fillWidth) Modifier.weight(1f) else Modifier,
                    fillWidth = fillWidth,
                    onClick = {
                        onControlInteraction?.invoke()
                        control.selectSegmentAction(index)?.invoke()
                    },
                )
            }
        }
    }
}

@Composable
private fun QuickOptionSegmentButton(
    option: QuickOptionSegment<*>,
    selected: Boolean,
    enabled: Boolean,
    modifier: Modifier,
    fillWidth: Boolean,
    onClick: () -> Unit,
) {
    val soundManager = LocalSoundManager.current
    val shape = RoundedCornerShape(dimensionResource(R.dimen.quick_option_segment_corner_radius))
    val minSize = dimensionResource(R.dimen.quick_option_segment_min_size)
    // In a compact tray, a segment with an icon shows only the icon. Full-width trays and
    // icon-less segments show text.
    val showsLabel = quickOptionSegmentShowsLabel(hasIcon = option.icon != null, fillWidth = fillWidth)
    val tapModifier =
        modifier
            .defaultMinSize(minWidth = minSize, minHeight = minSize)
            .then(if (!enabled) Modifier else Modifier.settingsTapOnlyClick(soundManager) { onClick() })
    // mergeDescendants makes screen readers see one radio button per segment. contentDescription
    // is only needed when the label is hidden, because otherwise the visible Text supplies it.
    val accessibleModifier =
        tapModifier.semantics(mergeDescendants = true) {
            role = Role.RadioButton
            this.selected = selected
            // Disabled segments carry no click modifier, so they are marked disabled here for
            // accessibility.
            if (!enabled) disabled()
            if (!showsLabel) contentDescription = option.label
        }
    // Selected segment: a checked toggle chip with a primary outline.
    if (selected) {
        // The selected segment is a checked toggle chip, with a primary outline drawn in the same
        // shape as the chip.
        val selectedShape = shape
        LauncherToggleChip(
            checked = true,
            enabled = enabled,
            modifier =
                accessibleModifier.border(
                    width = dimensionResource(R.dimen.quick_option_segment_selected_outline_width),
                    color = MaterialTheme.colorScheme.primary,
                    shape = selectedShape,
                ),
            shape = selectedShape,
        ) {
            // In fill mode the Box stretches over the weighted chip so the content stays centered.
            if (fillWidth) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    // Only the selected segment may scroll its label, and only while the row is
                    // focused.
                    QuickOptionSegmentContent(option, showsLabel, allowMarquee = true)
                }
            } else {
                QuickOptionSegmentContent(option, showsLabel, allowMarquee = true)
            }
        }
    } else {
        // Unselected segments are clipped to the same shape.
        Box(
            modifier = accessibleModifier.clip(shape),
            contentAlignment = Alignment.Center,
        ) {
            // Unselected segments never pass allowMarquee, so their labels stay ellipsized.
            QuickOptionSegmentContent(option, showsLabel)
        }
    }
}

/**
 * A segment shows its label when it has no icon or fills the width; otherwise only its icon.
 */
internal fun quickOptionSegmentShowsLabel(hasIcon: Boolean, fillWidth: Boolean): Boolean = !hasIcon || fillWidth

@Composable
private fun QuickOptionSegmentContent(
    segment: QuickOptionSegment<*>,
    showsLabel: Boolean,
    allowMarquee: Boolean = false,
) {
    val icon = segment.icon
    // With showsLabel from quickOptionSegmentShowsLabel, this branch is reached only when the
    // segment has an icon.
    if (!showsLabel) {
        Box(contentAlignment = Alignment.Center) {
            icon?.let {
                Icon(
                    imageVector = it,
                    contentDescription = null,
                    modifier = Modifier.size(dimensionResource(R.dimen.quick_option_segment_icon_size)),
                )
            }
        }
        // Icon-only segments stop here. Their label reaches screen readers through the semantics
        // contentDescription set in QuickOptionSegmentButton.
        return
    }
    Row(
        modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.quick_option_segment_text_padding_horizontal)),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.quick_option_segment_icon_label_spacing)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon?.let {
            Icon(
                imageVector = it,
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(R.dimen.quick_option_segment_icon_size)),
            )
        }
        Text(
            text = segment.label,
            // `weight(1f, fill = false)` caps a long label at the space beside the icon so it still
            // ellipsizes.
            modifier = Modifier.weight(1f, fill = false).focusedMarquee(focused = allowMarquee && LocalQuickOptionRowFocused.current),
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
        )
    }
}

@Composable
private fun QuickOptionSwitch(
    control: QuickOptionControl.Switch,
    label: String,
    enabled: Boolean,
    onControlInteraction: (() -> Unit)?,
) {
    // Setting the minimum interactive size to 0 stops the switch from adding touch padding that
    // would make the row taller. The row click toggles it anyway.
    CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides 0.dp) {
        // A direct tap on the switch calls onControlInteraction before onCheckedChange, unlike the
        // row click, which calls onCheckedChange alone.
        Switch(
            checked = control.checked,
            onCheckedChange = { checked ->
                onControlInteraction?.invoke()
                control.onCheckedChange(checked)
            },
            // Kept out of focus navigation; the row itself toggles the switch.
            modifier = Modifier.focusProperties { canFocus = false }.semantics { contentDescription = label },
            enabled = enabled,
        )
    }
}

/** -/+ stepper for Slider/Stepper. */
@Composable
private fun QuickOptionValueControl(
    valueText: String,
    label: String,
    enabled: Boolean,
    trackFraction: Float?,
    onStep: (Int) -> Unit,
) {
    Row(
        horizontalArrangement =
            Arrangement.spacedBy(
                dimensionResource(R.dimen.quick_option_segment_spacing),
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The minus button always steps with direction -1 and the plus button with 1. The label is
        // formatted into each button's description.
        QuickOptionStepButton(
            icon = Icons.Filled.Remove,
            contentDescription = stringResource(R.string.quick_options_decrease_value, label),
            enabled = enabled,
            onClick = { onStep(-1) },
        )
        // A Slider shows its track between the buttons and its readout after plus. A Stepper shows
        // only its readout between the buttons.
        if (trackFraction != null) {
            QuickOptionSliderTrack(trackFraction)
        } else {
            QuickOptionValueReadout(valueText)
        }
        QuickOptionStepButton(
            icon = Icons.Filled.Add,
            contentDescription = stringResource(R.string.quick_options_increase_value, label),
            enabled = enabled,
            onClick = { onStep(1) },
        )
        // With a track, the numeric readout follows the + button.
        if (trackFraction != null) {
            QuickOptionValueReadout(valueText)
        }
    }
}

@Composable
private fun QuickOptionActionControl(action: QuickOptionControl.Action, enabled: Boolean) {
    // Fades the chevron and readout of a disabled action on top of the row's own disabled alpha.
    Row(
        modifier = Modifier.alpha(if (enabled) 1f else QUICK_OPTION_ACTION_DISABLED_ALPHA),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.quick_option_segment_spacing)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The readout is optional; with a null valueText only the chevron shows.
        action.valueText?.let { QuickOptionValueReadout(it) }
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
        )
    }
}

@Composable
private fun QuickOptionValueReadout(valueText: String) {
    // The minimum width stops short values from making the control narrower than the resource
    // width.
    Text(
        text = valueText,
        modifier = Modifier.widthIn(min = dimensionResource(R.dimen.quick_option_value_readout_min_width)),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.primary,
        textAlign = TextAlign.Center,
        maxLines = 1,
        softWrap = false,
    )
}

/** Passive filled-fraction track — a glanceable value, not an interactive drag target. */
@Composable
private fun QuickOptionSliderTrack(fraction: Float) {
    val width = dimensionResource(R.dimen.quick_option_slider_track_width)
    val height = dimensionResource(R.dimen.quick_option_slider_track_height)
    // 50 percent corners turn both the track and the fill into pills.
    val shape = RoundedCornerShape(50)
    Box(
        modifier =
            Modifier
                .width(width)
                .heightIn(min = height)
                .clip(shape)
                .background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.TopStart,
    ) {
        // The fill takes fraction of the track's fixed width. A fraction of 0 leaves only the
        // surfaceVariant track visible.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth(fraction)
                    .heightIn(min = height)
                    .clip(shape)
                    .background(MaterialTheme.colorScheme.primary),
        )
    }
}

@Composable
private fun QuickOptionStepButton(
    icon: ImageVector,
    contentDescription: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // An unchecked toggle chip acts as a plain button. When disabled it gets no click modifier and
    // ignores taps.
    val soundManager = LocalSoundManager.current
    val shape = RoundedCornerShape(dimensionResource(R.dimen.quick_option_segment_corner_radius))
    LauncherToggleChip(
        checked = false,
        enabled = enabled,
        modifier =
            Modifier
                .size(dimensionResource(R.dimen.quick_option_stepper_button_size))
                .then(
                    if (!enabled) Modifier else Modifier.settingsTapOnlyClick(soundManager) { onClick() },
                ),
        shape = shape,
    ) {
        Box(contentAlignment = Alignment.Center) {
            // The icon carries the button's only accessible description, for example the decrease
            // text built from the row label.
            Icon(
                imageVector = icon,
                contentDescription = contentDescription,
                modifier = Modifier.size(dimensionResource(R.dimen.quick_option_segment_icon_size)),
            )
        }
    }
}
