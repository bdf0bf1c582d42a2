/*
 * Bundles the visibility flags for the action bar, top bar, drawer and game list.
 */
package com.obnelia.launcher.ui.home

data class HomeAnimationInputs(
    val actionBarVisible: Boolean,
    val topBarVisible: Boolean,
    val isDrawerVisible: Boolean,
    val shouldHideGames: Boolean,
)
