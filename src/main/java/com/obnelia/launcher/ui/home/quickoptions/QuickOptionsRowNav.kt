package com.obnelia.launcher.ui.home.quickoptions

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester

/**
 * Keeps one [FocusRequester] per Quick Options row (and per header stop), created on first use and
 * reused afterwards, and tracks which row currently holds focus.
 */
internal class QuickOptionsRowNav {
    /**
     * Rows use indices from zero up and header stops use negative slots, so the two never share a
     * requester.
     */
    private val requesters = LinkedHashMap<Int, FocusRequester>()

    /** The row that last reported focus, or [NO_ROW] once focus has left the rows. */
    var focusedRow by mutableIntStateOf(NO_ROW)
        private set

    /** The column count last reported through [onColumnsMeasured]. */
    var columns by mutableIntStateOf(1)
        private set

    /**
     * getOrPut returns the same requester for an index on every call, so focus requests keep
     * reaching the same node across recompositions.
     */
    fun requester(rowIndex: Int): FocusRequester = requesters.getOrPut(rowIndex) { FocusRequester() }

    /** The requester behind a header [stop], kept in its own negative slot apart from the rows. */
    fun headerRequester(stop: QuickOptionsHeaderStop): FocusRequester = requester(
        when (stop) {
            QuickOptionsHeaderStop.Identity -> IDENTITY_GROUP_INDEX
            QuickOptionsHeaderStop.Reset -> RESET_CHIP_INDEX
        },
    )

    /** The Reset chip's requester. */
    fun resetRequester(): FocusRequester = headerRequester(QuickOptionsHeaderStop.Reset)

    /** The identity group's requester. */
    fun identityRequester(): FocusRequester = headerRequester(QuickOptionsHeaderStop.Identity)

    /** Records which row focus is settling on. */
    fun onRowFocused(rowIndex: Int) {
        focusedRow = rowIndex
    }

    /** Forgets the tracked row once focus has left the rows. */
    fun onFocusLeftRows() {
        focusedRow = NO_ROW
    }

    /**
     * The value is stored as given, with no lower bound.
     */
    fun onColumnsMeasured(measured: Int) {
        columns = measured
    }

    /**
     * The header slots differ from each other and from NO_ROW, so a header requester never stands
     * for "no row".
     */
    companion object {
        // Slot of the identity group header stop.
        const val IDENTITY_GROUP_INDEX = -3

        // No row has focus.
        const val NO_ROW = -1

        // Slot of the Reset chip header stop.
        const val RESET_CHIP_INDEX = -2
    }
}
