/*
 * Draws the pinned section of the drawer as one grid: pinned apps first, then pinned shortcuts. An
 * index i below pinnedApps.size picks an app; any larger index picks pinnedShortcutApps[i -
 * pinnedApps.size]. invoke remembers a key function over both lists, then gives SectionGrid an
 * item lambda that works out the cell's row, sets its D-pad focus targets and remembers per-cell
 * handlers before drawing AppGridItem or ShortcutGridItem. itemCount is taken as given, so lookups
 * stay in range only while it does not exceed the combined size of the two lists.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.models.LauncherShortcutItem
import kotlin.ranges.coerceAtLeast

/**
 * itemCount drives both the grid size and the bottom-row test. It is expected to equal
 * pinnedApps.size plus pinnedShortcutApps.size.
 */
private class PinnedDrawerSectionContent(
    private val itemCount: Int,
    private val columns: Int,
    private val gridSpacing: Float,
    private val pinnedApps: List<InstalledApp>,
    private val pinnedShortcutApps: List<LauncherShortcutItem>,
    private val firstItemFocusRequester: FocusRequester,
    private val onFirstItemAttached: (Boolean) -> Unit,
    private val headerNavigationFocusRequester: FocusRequester,
    private val hasNextSection: Boolean,
    private val nextHeaderFocusRequester: FocusRequester,
    private val onAppClick: (InstalledApp) -> Unit,
    private val onAppLongClick: (InstalledApp, FocusRequester) -> Unit,
    private val onShortcutClick: (LauncherShortcutItem) -> Unit,
    private val onShortcutLongClick: (LauncherShortcutItem, FocusRequester) -> Unit
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C103@4404L296,110@4715L1960,99@4248L2427:AppDrawerSections.kt#e2e97a")
        // Skips recomposition when the flags show no change and the composer is skipping.
        if (changed and 0x11 xor 0x10 == 0 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -465953650,
                changed,
                -1,
                "com.obnelia.launcher.ui.home.pinnedDrawerSection.<anonymous>.<anonymous> (AppDrawerSections.kt:99)"
            )
        }
        composer.startReplaceGroup(1291240970)
        sourceInformation(composer, "CC(remember):AppDrawerSections.kt#9igjgp")
        // The non-short-circuit or makes both changedInstance calls run every time, so each one
        // records its value in the composer. A change to either list rebuilds the keys, because
        // the split point depends on both.
        val listsChanged = composer.changedInstance(pinnedApps) or composer.changedInstance(pinnedShortcutApps)
        var itemKey = composer.rememberedValue()
        // For example, with two pinned apps, index 3 maps to shortcut 1 and gets the key
        // "pinned-shortcut-" plus its pinKey. The distinct prefixes keep an app key and a shortcut
        // key from colliding.
        if (listsChanged || itemKey === Composer.Empty) {
            // Pinned apps come first, followed by pinned shortcuts
            itemKey = { index: Int ->
                if (index < pinnedApps.size) {
                    "pinned-app-${pinnedApps[index].packageName}"
                } else {
                    "pinned-shortcut-${pinnedShortcutApps[index - pinnedApps.size].pinKey}"
                }
            }
            composer.updateRememberedValue(itemKey)
        }
        composer.endReplaceGroup()
        // Each cell is drawn by the item lambda below; itemCount sets how many indices it
        // receives.
        SectionGrid(
            itemCount = itemCount,
            columns = columns,
            gridSpacing = gridSpacing,
            itemKey = itemKey as (Int) -> Any,
            itemContent = rememberComposableLambda(
                -2040710429,
                true,
                itemContent@{ index: Int, composer: Composer, itemChanged: Int ->
                    sourceInformation(composer, "C:AppDrawerSections.kt#e2e97a")
                    var changed = itemChanged
                    // If the caller has not reported whether index changed, the composer is asked,
                    // so the skip check below has complete flags.
                    if (changed and 0x6 == 0) {
                        changed = changed or if (composer.changed(index)) 4 else 2
                    }
                    if (changed and 0x13 xor 0x12 == 0 && composer.skipping) {
                        composer.skipToGroupEnd()
                        return@itemContent
                    }
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -2040710429,
                            changed,
                            -1,
                            "com.obnelia.launcher.ui.home.pinnedDrawerSection.<anonymous>.<anonymous>.<anonymous> (AppDrawerSections.kt:111)"
                        )
                    }
                    // With 4 columns, indices 0 to 3 form the top row and send Up focus to the
                    // section header.
                    val isTopRow = index < columns
                    // A cell counts as bottom when no cell exists one row below it. For example,
                    // 10 items and 4 columns give a threshold of 6, so cells 6 and 7 also count,
                    // because indices 10 and 11 do not exist. With 3 items and 4 columns the
                    // threshold is clamped to 0, so every cell is both top and bottom.
                    val isBottomRow = index >= (itemCount - columns).coerceAtLeast(0)
                    // Only index 0 carries firstItemFocusRequester, so other code can move focus
                    // into the section through it.
                    val firstItemModifier =
                        if (index == 0) Modifier.focusRequester(firstItemFocusRequester) else Modifier
                    // Only the first cell reports attach changes through onFirstItemAttached.
                    val firstItemFocusChanged =
                        if (index == 0) onFirstItemAttached else null
                    // Only top-row cells get a target for Up; all other rows get null.
                    val upFocusRequester = if (isTopRow) headerNavigationFocusRequester else null
                    // The last row hands focus to the next section header, or cancels it when there is none
                    val downFocusRequester = if (isBottomRow) {
                        if (hasNextSection) nextHeaderFocusRequester else FocusRequester.Cancel
                    } else {
                        null
                    }
                    // The app branch and the shortcut branch use different group keys. So when an
                    // index switches from app to shortcut, its slot contents are replaced instead
                    // of reused.
                    if (index < pinnedApps.size) {
                        composer.startReplaceGroup(276177227)
                        sourceInformation(composer, "130@5673L19,131@5732L57,128@5591L446")
                        val app = pinnedApps[index]
                        composer.startReplaceGroup(286007956)
                        sourceInformation(composer, "CC(remember):AppDrawerSections.kt#9igjgp")
                        // The handler is rebuilt only when the callback or the app changes.
                        // Otherwise AppGridItem receives the same lambda instance on each
                        // recomposition.
                        val clickChanged = composer.changed(onAppClick) or composer.changedInstance(app)
                        var onClick = composer.rememberedValue()
                        if (clickChanged || onClick === Composer.Empty) {
                            onClick = { onAppClick(app) }
                            composer.updateRememberedValue(onClick)
                        }
                        composer.endReplaceGroup()
                        composer.startReplaceGroup(286009882)
                        sourceInformation(composer, "CC(remember):AppDrawerSections.kt#9igjgp")
                        // The same rule applies to the long-click handler, which passes the item's
                        // FocusRequester on with the app.
                        val longClickChanged = composer.changed(onAppLongClick) or composer.changedInstance(app)
                        var onLongClick = composer.rememberedValue()
                        if (longClickChanged || onLongClick === Composer.Empty) {
                            onLongClick = { focusRequester: FocusRequester -> onAppLongClick(app, focusRequester) }
                            composer.updateRememberedValue(onLongClick)
                        }
                        composer.endReplaceGroup()
                        AppGridItem(
                            app = app,
                            onClick = onClick as () -> Unit,
                            onLongClick = onLongClick as (FocusRequester) -> Unit,
                            upFocusRequester = upFocusRequester,
                            downFocusRequester = downFocusRequester,
                            firstItemFocusChanged = firstItemFocusChanged,
                            modifier = firstItemModifier,
                            composer = composer,
                            changed = 0
                        )
                        // Closes the app-branch group; every path must end the group it started.
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(276714953)
                        sourceInformation(composer, "141@6259L29,142@6328L67,139@6162L481")
                        // Shortcut positions are offset by the app count. For example, with 2
                        // apps, index 2 picks shortcut 0.
                        val shortcut = pinnedShortcutApps[index - pinnedApps.size]
                        composer.startReplaceGroup(286026718)
                        sourceInformation(composer, "CC(remember):AppDrawerSections.kt#9igjgp")
                        // Rebuilds the click handler when onShortcutClick or the shortcut instance
                        // changes.
                        val clickChanged = composer.changed(onShortcutClick) or composer.changedInstance(shortcut)
                        var onClick = composer.rememberedValue()
                        if (clickChanged || onClick === Composer.Empty) {
                            onClick = { onShortcutClick(shortcut) }
                            composer.updateRememberedValue(onClick)
                        }
                        composer.endReplaceGroup()
                        composer.startReplaceGroup(286028964)
                        sourceInformation(composer, "CC(remember):AppDrawerSections.kt#9igjgp")
                        // Rebuilds the long-click handler when its callback or the shortcut
                        // changes; both checks run so each records its value.
                        val longClickChanged =
                            composer.changed(onShortcutLongClick) or composer.changedInstance(shortcut)
                        var onLongClick = composer.rememberedValue()
                        if (longClickChanged || onLongClick === Composer.Empty) {
                            onLongClick = { focusRequester: FocusRequester ->
                                onShortcutLongClick(shortcut, focusRequester)
                            }
                            composer.updateRememberedValue(onLongClick)
                        }
                        composer.endReplaceGroup()
                        // Shortcuts get the same focus targets and first-cell wiring as apps, so
                        // D-pad movement works the same way across the boundary between apps and
                        // shortcuts.
                        ShortcutGridItem(
                            shortcut = shortcut,
                            onClick = onClick as () -> Unit,
                            onLongClick = onLongClick as (FocusRequester) -> Unit,
                            upFocusRequester = upFocusRequester,
                            downFocusRequester = downFocusRequester,
                            firstItemFocusChanged = firstItemFocusChanged,
                            modifier = firstItemModifier,
                            composer = composer,
                            changed = 0
                        )
                        composer.endReplaceGroup()
                    }
                    // Ends the per-cell trace that was started above.
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                },
                composer,
                54
            ) as Function3<Int, Composer, Int, Unit>,
            composer = composer,
            changed = 0x6000
        )
        // Ends the section trace that was started at the top of invoke.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
