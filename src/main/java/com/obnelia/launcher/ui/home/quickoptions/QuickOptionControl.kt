package com.obnelia.launcher.ui.home.quickoptions

/**
 * The control rendered for a quick option. Each variant carries its own typed
 * current value and change callback.
 */
sealed interface QuickOptionControl {
    /** Icon segmented control. */
    data class SegmentedIcons<T>(
        val options: List<QuickOptionSegment<T>>,
        val selected: T,
        val onSelected: (T) -> Unit,
    ) : QuickOptionControl

    /** Text-bearing segmented control. */
    data class SegmentedText<T>(
        val options: List<QuickOptionSegment<T>>,
        val selected: T,
        val onSelected: (T) -> Unit,
    ) : QuickOptionControl

    /** Discrete numeric setting within [range]. */
    data class Stepper(
        val value: Int,
        val range: IntRange,
        val valueText: String,
        val onValueChange: (Int) -> Unit,
    ) : QuickOptionControl

    /** Numeric setting with [step] across [range]. */
    data class Slider(
        val value: Float,
        val range: ClosedFloatingPointRange<Float>,
        val step: Float,
        val valueText: String,
        val onValueChange: (Float) -> Unit,
    ) : QuickOptionControl

    /** Invokes an action rather than editing a setting. */
    data class Action(
        val valueText: String? = null,
        val onInvoke: () -> Unit,
    ) : QuickOptionControl

    /** On/off setting. */
    data class Switch(
        val checked: Boolean,
        val onCheckedChange: (Boolean) -> Unit,
    ) : QuickOptionControl
}
