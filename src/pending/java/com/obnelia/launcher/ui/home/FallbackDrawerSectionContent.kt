/*
 * Draws the fallback section of the app drawer as a grid of installed apps, each with a stable key
 * and its own click and long-click handlers. invoke first lets the composer skip work when nothing
 * has changed. It then remembers a key function and passes SectionGrid a remembered item lambda
 * that looks up apps[index] and draws AppGridItem. The key function and the item lambda both read
 * the same apps list, which is fixed when the instance is built.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.focus.FocusRequester
import com.obnelia.launcher.data.models.InstalledApp

/**
 * An instance is passed wherever a content block taking a ColumnScope, a Composer and change flags
 * is expected. The scope argument is never read.
 */
private class FallbackDrawerSectionContent(
    private val apps: List<InstalledApp>,
    private val columns: Int,
    private val gridSpacing: Float,
    private val onAppClick: (InstalledApp) -> Unit,
    private val onAppLongClick: (InstalledApp, FocusRequester) -> Unit
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C325@13938L50,326@14003L456,321@13782L677:AppDrawerSections.kt#e2e97a")
        // Reuses the previous output when the change flags and composer.skipping allow it.
        // skipToGroupEnd moves the composer past this group, so its slot position stays in step.
        if (changed and 0x11 xor 0x10 == 0 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Tracing runs only while a trace is active, and the traceEventEnd at the bottom closes
        // this start.
        if (isTraceInProgress()) {
            traceEventStart(
                -1907938826,
                changed,
                -1,
                "com.obnelia.launcher.ui.home.fallbackDrawerSection.<anonymous>.<anonymous> (AppDrawerSections.kt:321)"
            )
        }
        composer.startReplaceGroup(482048138)
        sourceInformation(composer, "CC(remember):AppDrawerSections.kt#9igjgp")
        // The key function captures apps, so it is rebuilt when a different list instance arrives.
        // It is also built on first composition, when the slot still holds Composer.Empty.
        val appsChanged = composer.changedInstance(apps)
        var itemKey = composer.rememberedValue()
        if (appsChanged || itemKey === Composer.Empty) {
            // For example, an app at index 2 with packageName "a.b" gets the key "fallback-a.b".
            // Two entries that share a packageName get the same key.
            itemKey = { index: Int -> "fallback-${apps[index].packageName}" }
            composer.updateRememberedValue(itemKey)
        }
        // Closes the group opened by startReplaceGroup above; the start and end calls must pair.
        composer.endReplaceGroup()
        // itemCount is apps.size, so every index given to the item lambda is valid for
        // apps[index]. An empty list draws no cells.
        SectionGrid(
            itemCount = apps.size,
            columns = columns,
            gridSpacing = gridSpacing,
            itemKey = itemKey as (Int) -> Any,
            itemContent = rememberComposableLambda(
                -1032030645,
                true,
                object : Function3<Int, Composer, Int, Unit> {
                    override fun invoke(index: Int, composer: Composer, itemChanged: Int) {
                        var changed = itemChanged
                        // If the caller has not reported whether index changed, the composer is
                        // asked, and the result is folded into the flags used by the skip check
                        // below.
                        if (changed and 0x6 == 0) {
                            changed = changed or if (composer.changed(index)) 4 else 2
                        }
                        if (changed and 0x13 xor 0x12 == 0 && composer.skipping) {
                            composer.skipToGroupEnd()
                            return
                        }
                        if (isTraceInProgress()) {
                            traceEventStart(
                                -1032030645,
                                changed,
                                -1,
                                "com.obnelia.launcher.ui.home.fallbackDrawerSection.<anonymous>.<anonymous>.<anonymous> (AppDrawerSections.kt:331)"
                            )
                        }
                        // The app is captured here, so both handlers refer to this cell's entry.
                        val app = apps[index]
                        // The long-click handler forwards the FocusRequester supplied by
                        // AppGridItem together with the app.
                        AppGridItem(
                            app = app,
                            onClick = {
                                onAppClick(app)
                            },
                            onLongClick = {
                                onAppLongClick(app, it)
                            },
                            composer = composer,
                            changed = 0
                        )
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                },
                composer,
                54
            ) as Function3<Int, Composer, Int, Unit>,
            composer = composer,
            changed = 24576
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
