/*
 * Draws one cell of the shortcuts section for a given index. It works out the cell's row,
 * remembers click and long-click handlers bound to that shortcut, and renders ShortcutGridItem
 * with focus targets for leaving the grid. The instance takes an index, a Composer and change
 * flags, so a grid can call it once per index. columns and itemCount drive the row tests, and
 * itemCount is expected to equal shortcutApps.size so that the bottom row lines up with the last
 * real cells.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.obnelia.launcher.data.models.LauncherShortcutItem
import kotlin.ranges.coerceAtLeast

private class ShortcutsDrawerSectionItem(
    private val shortcutApps: List<LauncherShortcutItem>,
    private val columns: Int,
    private val itemCount: Int,
    private val onShortcutClick: (LauncherShortcutItem) -> Unit,
    private val onShortcutLongClick: (LauncherShortcutItem, FocusRequester) -> Unit,
    private val headerNavigationFocusRequester: FocusRequester,
    private val hasNextSection: Boolean,
    private val nextHeaderFocusRequester: FocusRequester,
    private val onFirstItemAttached: (Boolean) -> Unit,
    private val firstItemFocusRequester: FocusRequester
) : Function3<Int, Composer, Int, Unit> {
    override fun invoke(index: Int, composer: Composer, itemChanged: Int) {
        sourceInformation(composer, "C288@12454L29,289@12523L67,286@12357L936:AppDrawerSections.kt#e2e97a")
        var changed = itemChanged
        // If the caller has not reported whether index changed, the composer is asked, and the
        // result is folded into the flags.
        if (changed and 0x6 == 0) {
            changed = changed or if (composer.changed(index)) 4 else 2
        }
        // Reuses the previous output when the flags and composer.skipping allow it.
        if (changed and 0x13 xor 0x12 == 0 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                1043563553,
                changed,
                -1,
                "com.obnelia.launcher.ui.home.shortcutsDrawerSection.<anonymous>.<anonymous>.<anonymous> (AppDrawerSections.kt:283)"
            )
        }
        // index must lie within shortcutApps. A larger value makes this lookup throw.
        val shortcut = shortcutApps[index]
        val isTopRow = index < columns
        // A cell counts as bottom when nothing exists one row below it. For example, 3 columns and
        // 7 items give a threshold of 4, so cells 4, 5 and 6 go down to the next header or cancel.
        // If itemCount is smaller than columns, the threshold is clamped to 0.
        val isBottomRow = index >= (itemCount - columns).coerceAtLeast(0)
        composer.startReplaceGroup(1004655033)
        sourceInformation(composer, "CC(remember):AppDrawerSections.kt#9igjgp")
        // Both changed calls always run and record their values. The handler is rebuilt only when
        // the callback or the shortcut changes.
        val clickChanged = composer.changed(onShortcutClick) or composer.changedInstance(shortcut)
        var onClick = composer.rememberedValue()
        if (clickChanged || onClick === Composer.Empty) {
            onClick = { onShortcutClick(shortcut) }
            composer.updateRememberedValue(onClick)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(1004657279)
        sourceInformation(composer, "CC(remember):AppDrawerSections.kt#9igjgp")
        // The long-click handler passes the FocusRequester supplied by the cell on with the
        // shortcut, and it is kept under the same rebuild rule.
        val longClickChanged = composer.changed(onShortcutLongClick) or composer.changedInstance(shortcut)
        var onLongClick = composer.rememberedValue()
        if (longClickChanged || onLongClick === Composer.Empty) {
            onLongClick = { focusRequester: FocusRequester -> onShortcutLongClick(shortcut, focusRequester) }
            composer.updateRememberedValue(onLongClick)
        }
        composer.endReplaceGroup()
        // Up from the top row goes to the section header. Only index 0 gets the first-item
        // requester and the attach callback.
        ShortcutGridItem(
            shortcut = shortcut,
            onClick = onClick as () -> Unit,
            onLongClick = onLongClick as (FocusRequester) -> Unit,
            upFocusRequester = if (isTopRow) headerNavigationFocusRequester else null,
            // The last row hands focus to the next section header, or cancels it when there is none
            downFocusRequester = if (isBottomRow) {
                if (hasNextSection) nextHeaderFocusRequester else FocusRequester.Cancel
            } else {
                null
            },
            firstItemFocusChanged = if (index == 0) onFirstItemAttached else null,
            modifier = if (index == 0) Modifier.focusRequester(firstItemFocusRequester) else Modifier,
            composer = composer,
            changed = 0
        )
        // Closes the trace opened at the start of invoke.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
