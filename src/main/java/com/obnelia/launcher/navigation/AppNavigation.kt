package com.obnelia.launcher.navigation

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

// Top-level routes (AppRoute.kt). Settings and Secondary are overlay routes kept as peers
// of Home, so popBackStack(Home, false) drops every overlay regardless of
// stack depth.

// Builds the app's NavHost; the two overlays (settings, secondary) are wired
// with vertical slide transitions, settings from the bottom and secondary
// from the top.
@Composable
fun AppNavHost(
  controller: NavHostController = rememberNavController(),
  modifier: Modifier = Modifier,
  startDestination: String = AppRoute.Home.route,
  homeContent: @Composable () -> Unit,
  settingsContent: @Composable () -> Unit = {},
  secondaryContent: @Composable () -> Unit = {},
) {
  NavHost(
    navController = controller,
    startDestination = startDestination,
    modifier = modifier,
    builder = {
      composable(
        route = AppRoute.Home.route,
        // Around Settings, home slides a third of its height and fades;
        // around Secondary, home slides a full height downward.
        enterTransition = {
          when (initialState.destination.route) {
            // No popEnterTransition is given for Home, so this same mapping also runs on back.
            // With a 900 px tall screen, home starts 300 px above its place.
            AppRoute.Settings.route ->
              slideInVertically(tween(200, easing = FastOutSlowInEasing)) { -it / 3 } +
                fadeIn(tween(200))
            // Home starts one full height below and rises into place as Secondary leaves upward.
            AppRoute.Secondary.route ->
              slideInVertically(tween(200, easing = FastOutSlowInEasing)) { it }
            else -> fadeIn(tween(300))
          }
        },
        exitTransition = {
          when (targetState.destination.route) {
            // Home drifts up a third of its height while Settings rises from below.
            AppRoute.Settings.route ->
              slideOutVertically(tween(200, easing = FastOutSlowInEasing)) { -it / 3 } +
                fadeOut(tween(200))
            // Home moves down a full height while Secondary enters from -height, so both travel
            // downward together.
            AppRoute.Secondary.route ->
              slideOutVertically(tween(200, easing = FastOutSlowInEasing)) { it }
            else -> fadeOut(tween(300))
          }
        },
      ) { homeContent() }

      // ── Settings: open from the BOTTOM, close back down ─────────────
      composable(
        route = AppRoute.Settings.route,
        enterTransition = {
          slideInVertically(tween(200, easing = FastOutSlowInEasing)) { it } +
            fadeIn(tween(200))
        },
        exitTransition = {
          slideOutVertically(tween(150, easing = LinearOutSlowInEasing)) { it } +
            fadeOut(tween(150, easing = LinearOutSlowInEasing))
        },
        popEnterTransition = {
          slideInVertically(tween(200, easing = FastOutSlowInEasing)) { it } +
            fadeIn(tween(200))
        },
        popExitTransition = {
          slideOutVertically(tween(150, easing = LinearOutSlowInEasing)) { it } +
            fadeOut(tween(150, easing = LinearOutSlowInEasing))
        },
      ) { settingsContent() }

      // ── Secondary: open from the TOP, close back up ─────────────────
      composable(
        route = AppRoute.Secondary.route,
        enterTransition = {
          slideInVertically(tween(200, easing = FastOutSlowInEasing)) { -it }
        },
        exitTransition = {
          slideOutVertically(tween(150, easing = LinearOutSlowInEasing)) { -it } +
            fadeOut(tween(150, easing = LinearOutSlowInEasing))
        },
        popEnterTransition = {
          slideInVertically(tween(200, easing = FastOutSlowInEasing)) { -it } +
            fadeIn(tween(200))
        },
        popExitTransition = {
          slideOutVertically(tween(200, easing = FastOutSlowInEasing)) { -it }
        },
      ) { secondaryContent() }
    },
  )
}

fun NavHostController.navigateToRoute(route: String) {
  navigate(route) {
    // Everything above the start destination is popped with its state saved, and restoreState
    // brings that state back on a later return to the same route.
    popUpTo(graph.startDestinationId) { saveState = true }
    launchSingleTop = true
    restoreState = true
  }
}

// Open Settings unless it is already on top. The entry is pushed as a normal
// route without popping, so back returns to whatever was underneath.
// `launchSingleTop = true` keeps a double-tap from opening Settings twice.
fun NavHostController.openSettings() {
  // A null route, on an empty stack, never matches, so navigation still proceeds.
  val current = currentBackStackEntry?.destination?.route
  if (current == AppRoute.Settings.route) return
  navigate(AppRoute.Settings.route) { launchSingleTop = true }
}

// Open Secondary — mirror of `openSettings`: only refuse when we're already
// on top of the same overlay. Returns whether a navigation happened.
fun NavHostController.openSecondary(): Boolean {
  val current = currentBackStackEntry?.destination?.route
  if (current == AppRoute.Secondary.route) return false
  navigate(AppRoute.Secondary.route) { launchSingleTop = true }
  return true
}

// Pop every overlay route off the stack so the home content is visible again.
fun NavHostController.backToHome() {
  val current = currentBackStackEntry?.destination?.route
  if (current == AppRoute.Home.route) return
  // If Home is not on the back stack, for example when another startDestination was passed, this
  // pops nothing and returns false. Home itself is kept because inclusive is false.
  popBackStack(AppRoute.Home.route, inclusive = false)
}
