/*
 * Resolves an outline ring, preferring the exact value over the retained one.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableState

internal class RetainedRing(private val retained: MutableState<OutlineRingData?>) {
    val hasAny: Boolean get() = retained.value != null
    /**
     * Returns null only when both are null.
     */
    fun resolve(exact: OutlineRingData?): OutlineRingData? =
        exact ?: retained.value
}
