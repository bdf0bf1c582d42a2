package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * Requests focus and reports whether it was taken. A requester that is not attached to any
 * focusable node throws; that case is dropped and reported as false.
 */
fun FocusRequester.safeRequestFocus(): Boolean =
    try {
        requestFocus()
        true
    } catch (_: IllegalStateException) {
        false
    }

/** Same as [FocusRequester.safeRequestFocus], in call form. */
@JvmName("safeRequestFocusOf")
fun safeRequestFocus(requester: FocusRequester): Boolean = requester.safeRequestFocus()

/** Requests focus on [requester] each time the host lifecycle resumes. */
@Composable
@JvmName("requestOnResumeOf")
fun requestOnResume(requester: FocusRequester) {
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner, requester) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) requester.safeRequestFocus()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
}

/** Receiver form of [requestOnResume]. */
@Composable
fun FocusRequester.requestOnResume() = requestOnResume(this)

/** One requester per key; a key keeps its requester across recompositions and key-set changes. */
@Composable
fun <K> rememberFocusRequesters(keys: Set<K>): Map<K, FocusRequester> {
    val cache = remember { mutableMapOf<K, FocusRequester>() }
    return remember(keys) { keys.associateWith { cache.getOrPut(it) { FocusRequester() } } }
}
