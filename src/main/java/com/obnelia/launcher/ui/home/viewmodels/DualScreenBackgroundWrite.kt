/*
 * Immutable pair of flags, propagate and hasPublishedAfter, compared by value.
 */
package com.obnelia.launcher.ui.home.viewmodels

data class DualScreenBackgroundWrite(
    val propagate: Boolean,
    val hasPublishedAfter: Boolean,
)
