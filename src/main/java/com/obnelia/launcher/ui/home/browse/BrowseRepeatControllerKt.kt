@file:JvmName("BrowseRepeatControllerKt")

package com.obnelia.launcher.ui.home.browse

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext

/**
 * The hold source provided by the enclosing screen; null when no provider is in scope.
 */
val LocalBrowseHold = staticCompositionLocalOf<BrowseHoldSource?> { null }

/**
 * Builds and remembers the [BrowseRepeatController] for the current composition, constructed over the
 * composition's own scope and registered against the hosting Activity (or the context itself) while it
 * is composed. Unregisters and resets it on dispose.
 */
@Composable
fun rememberBrowseRepeatController(): BrowseRepeatController {
    val scope = rememberCoroutineScope()
    // Keyed on the scope, so a new coroutine scope gets a new controller and no controller
    // outlives the scope it launches into.
    val controller = remember(scope) { BrowseRepeatController(scope) }
    val activity = hostActivityOrSelf(LocalContext.current)
    // If the controller or host changes, the old registration is removed and reset before the new
    // one is registered.
    DisposableEffect(controller, activity) {
        BrowseRepeatControllers.register(activity, controller)
        onDispose {
            BrowseRepeatControllers.unregister(controller)
            controller.reset()
        }
    }
    return controller
}

/**
 * The hosting [Activity] for [context], else the context itself.
 */
private fun hostActivityOrSelf(context: Context): Any {
    var walker: Context? = context
    // Walks the baseContext chain to the first Activity. A context with no Activity below it
    // registers against itself.
    while (walker is ContextWrapper) {
        if (walker is Activity) return walker
        walker = walker.baseContext
    }
    return context
}
