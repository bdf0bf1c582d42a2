/*
 * Sealed, so a when over its three cases (header stop, row index or Blocked) is exhaustive.
 */
package com.obnelia.launcher.ui.home.quickoptions

internal sealed interface QuickOptionUpTarget {
    data class Header(val stop: QuickOptionsHeaderStop) : QuickOptionUpTarget
    data class Row(val index: Int) : QuickOptionUpTarget
    data object Blocked : QuickOptionUpTarget
}
