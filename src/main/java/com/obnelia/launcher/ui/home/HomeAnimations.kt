/*
 * Turns home-screen visibility flags into animated values that ease between two endpoints. Each of
 * the two composables starts one animateDpAsState or animateFloatAsState per property and returns
 * the resulting State objects bundled in a holder, so the caller reads the current values. Because
 * these animations are remembered by call position, both functions must be called on every
 * composition and in a fixed order. Durations, delays and the no-bounce springs set the order in
 * which elements move relative to each other.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Generate animation values for home screen layout.
 */
@Composable
fun rememberHomeAnimationValues(inputs: HomeAnimationInputs): HomeAnimationValues {
    // Top/bottom bar visibility animations
    val actionBarOffsetY = animateDpAsState(
        targetValue = if (inputs.actionBarVisible) 0.dp else HomeLayoutDefaults.actionBarSlideDistance,
        animationSpec = tween(durationMillis = 300),
        label = "actionBarOffsetY"
    )
    // The 200 ms fade ends before the 300 ms slide does, so the bar is fully opaque or fully
    // transparent for the last 100 ms of its travel.
    val actionBarAlpha = animateFloatAsState(
        targetValue = if (inputs.actionBarVisible) 1f else 0f,
        animationSpec = tween(durationMillis = 200),
        label = "actionBarAlpha"
    )
    // Uses the same timing as the action bar: a 300 ms slide from topBarSlideDistance and a 200 ms
    // fade, so both bars move together when their flags flip together.
    val topBarOffsetY = animateDpAsState(
        targetValue = if (inputs.topBarVisible) 0.dp else HomeLayoutDefaults.topBarSlideDistance,
        animationSpec = tween(durationMillis = 300),
        label = "topBarOffsetY"
    )
    val topBarAlpha = animateFloatAsState(
        targetValue = if (inputs.topBarVisible) 1f else 0f,
        animationSpec = tween(durationMillis = 200),
        label = "topBarAlpha"
    )

    // Settings slide-over animations (0F ↔ 1F)
    // Fade out games, fade in drawer
    val gamesAlpha = animateFloatAsState(
        targetValue = if (inputs.isDrawerVisible) 0f else 1f,
        animationSpec = tween(durationMillis = 200),
        label = "gamesAlpha"
    )
    // Slide the drawer into place when it becomes visible
    val drawerOffsetY = animateDpAsState(
        targetValue = if (inputs.isDrawerVisible) 0.dp else HomeLayoutDefaults.settingsSlideDistance,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioNoBouncy,
            stiffness = 1500f
        ),
        label = "drawerOffsetY"
    )
    // This fade takes 180 ms, 20 ms less than the games fade. Opening the drawer therefore brings
    // it to full opacity just before the games finish fading out. Both offsets use the same stiff
    // no-bounce spring.
    val drawerAlpha = animateFloatAsState(
        targetValue = if (inputs.isDrawerVisible) 1f else 0f,
        animationSpec = tween(durationMillis = 180),
        label = "drawerAlpha"
    )

    // Apply slide-down to games when drawer is visible
    val gamesOffsetY = animateDpAsState(
        targetValue = if (inputs.isDrawerVisible) HomeLayoutDefaults.settingsSlideDistance else 0.dp,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioNoBouncy,
            stiffness = 1500f
        ),
        label = "gamesOffsetY"
    )

    // scale-down + alpha fade when games are hidden
    val gamesEntryScale = animateFloatAsState(
        targetValue = if (inputs.shouldHideGames) 0.8f else 1f,
        animationSpec = tween(durationMillis = 600),
        label = "gamesEntryScale"
    )
    // The entry fade and platformBrowserAlpha share a 600 ms tween with opposite targets. When
    // both start from rest together they cross-fade, one going from 1 to 0 while the other goes
    // from 0 to 1.
    val gamesEntryAlpha = animateFloatAsState(
        targetValue = if (inputs.shouldHideGames) 0f else 1f,
        animationSpec = tween(durationMillis = 600),
        label = "gamesEntryAlpha"
    )

    // Platform browser fades in while games are hidden
    val platformBrowserAlpha = animateFloatAsState(
        targetValue = if (inputs.shouldHideGames) 1f else 0f,
        animationSpec = tween(durationMillis = 600),
        label = "platformBrowserAlpha"
    )

    // The State objects are returned rather than their current values, so each frame's value is
    // read where it is used.
    return HomeAnimationValues(
        actionBarOffsetY = actionBarOffsetY,
        actionBarAlpha = actionBarAlpha,
        topBarOffsetY = topBarOffsetY,
        topBarAlpha = topBarAlpha,
        gamesAlpha = gamesAlpha,
        drawerOffsetY = drawerOffsetY,
        drawerAlpha = drawerAlpha,
        gamesOffsetY = gamesOffsetY,
        gamesEntryScale = gamesEntryScale,
        gamesEntryAlpha = gamesEntryAlpha,
        platformBrowserAlpha = platformBrowserAlpha
    )
}

/**
 * Collection transition animation values.
 */
@Composable
fun rememberCollectionTransitionAnimationValues(
    gamesVisible: Boolean,
    collectionVisible: Boolean,
    instant: Boolean
): CollectionTransitionAnimationValues {
    // Card animations: fly-out on expand, fly-in on collapse
    val collectionCardProgress = animateFloatAsState(
        targetValue = if (collectionVisible) 1f else 0f,
        animationSpec = tween(
            durationMillis = 500
        ),
        label = "collectionCardProgress"
    )
    // On expand, scale and alpha wait 400 ms. The card moves through progress from 0 to 500 ms,
    // then grows to 1.4x and fades between 400 and 900 ms. On collapse there is no delay, so all
    // three run from 0 to 500 ms.
    val collectionCardScale = animateFloatAsState(
        targetValue = if (collectionVisible) 1.4f else 1f,
        animationSpec = tween(
            durationMillis = 500,
            delayMillis = if (collectionVisible) 400 else 0
        ),
        label = "collectionCardScale"
    )
    // Reaches 0 while the collection is visible, so the expanded card ends up invisible after it
    // has grown.
    val collectionCardAlpha = animateFloatAsState(
        targetValue = if (collectionVisible) 0f else 1f,
        animationSpec = tween(
            durationMillis = 500,
            delayMillis = if (collectionVisible) 400 else 0
        ),
        label = "collectionCardAlpha"
    )

    // Games animations: fly-in on expand, fly-out on collapse
    val collectionGamesScale = animateFloatAsState(
        targetValue = if (gamesVisible) 1f else 0.9f,
        animationSpec = tween(
            durationMillis = 500,
            delayMillis = if (gamesVisible && !instant) 400 else 0
        ),
        label = "collectionGamesScale"
    )
    // When instant is true, only the 400 ms delay is dropped and the 500 ms tween still runs.
    // Without instant, games appear between 400 and 900 ms, in step with the card's fade-out.
    // Hiding the games never waits.
    val collectionGamesAlpha = animateFloatAsState(
        targetValue = if (gamesVisible) 1f else 0f,
        animationSpec = tween(
            durationMillis = 500,
            delayMillis = if (gamesVisible && !instant) 400 else 0
        ),
        label = "collectionGamesAlpha"
    )

    // Grid fly-out animation while the collection's games are shown
    val collectionGridAlpha = animateFloatAsState(
        targetValue = if (gamesVisible) 0f else 1f,
        animationSpec = tween(
            durationMillis = 250
        ),
        label = "collectionGridAlpha"
    )
    // The grid shrinks to 0.95 only when the change is not instant. With instant it stays at 1
    // while its alpha still fades over 250 ms.
    val collectionGridScale = animateFloatAsState(
        targetValue = if (gamesVisible && !instant) 0.95f else 1f,
        animationSpec = tween(
            durationMillis = 500
        ),
        label = "collectionGridScale"
    )

    // Bundles the seven collection-transition States for the caller to read.
    return CollectionTransitionAnimationValues(
        cardProgress = collectionCardProgress,
        cardScale = collectionCardScale,
        cardAlpha = collectionCardAlpha,
        gamesScale = collectionGamesScale,
        gamesAlpha = collectionGamesAlpha,
        gridAlpha = collectionGridAlpha,
        gridScale = collectionGridScale
    )
}
