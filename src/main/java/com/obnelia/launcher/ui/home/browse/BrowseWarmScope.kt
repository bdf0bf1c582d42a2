/*
 * Enumerates three warm scopes; declaration order fixes their ordinals and comparisons.
 */
package com.obnelia.launcher.ui.home.browse

internal enum class BrowseWarmScope {
    None,
    RingSliceOnly,
    FullWindow,
}
