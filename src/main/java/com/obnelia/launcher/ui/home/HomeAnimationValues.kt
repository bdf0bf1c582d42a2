/*
 * Groups the animated offsets, alphas and games entry scale for the home screen as State objects
 * rather than plain values, so each reader gets the current animated value when it reads it.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.unit.Dp

class HomeAnimationValues(
    val actionBarOffsetY: androidx.compose.runtime.State<Dp>,
    val actionBarAlpha: androidx.compose.runtime.State<Float>,
    val topBarOffsetY: androidx.compose.runtime.State<Dp>,
    val topBarAlpha: androidx.compose.runtime.State<Float>,
    val gamesAlpha: androidx.compose.runtime.State<Float>,
    val drawerOffsetY: androidx.compose.runtime.State<Dp>,
    val drawerAlpha: androidx.compose.runtime.State<Float>,
    val gamesOffsetY: androidx.compose.runtime.State<Dp>,
    val gamesEntryScale: androidx.compose.runtime.State<Float>,
    val gamesEntryAlpha: androidx.compose.runtime.State<Float>,
    val platformBrowserAlpha: androidx.compose.runtime.State<Float>,
)
