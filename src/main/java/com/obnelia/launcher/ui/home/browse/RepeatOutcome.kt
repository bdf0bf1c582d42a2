package com.obnelia.launcher.ui.home.browse

/** What a held-key repeat does to the current browse run. */
sealed interface RepeatOutcome {

    /** Nothing moves: the repeat is ignored. */
    data object Ignored : RepeatOutcome

    /** A run (re)starts in [direction]. */
    data class RunRestarted(val direction: BrowseStepDirection) : RepeatOutcome

    /** The run moves one more step in [direction]. */
    data class Step(val direction: BrowseStepDirection) : RepeatOutcome

    /** The run ends, for [reason]. */
    data class RunEnded(val reason: RunEndReason) : RepeatOutcome
}
