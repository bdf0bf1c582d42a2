package com.obnelia.launcher.ui.image

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import coil.request.ImageRequest
import com.obnelia.launcher.utils.canRetryMediaRead
import com.obnelia.launcher.utils.mediaReadRetryDelayMs
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay

class ImageLoadRecovery {
    var attempt = 0
    var failed = false
    var epoch by mutableIntStateOf(0)
    var requestRevision by mutableIntStateOf(0)

    /**
     * Every reset bumps epoch. requestRevision changes only after a failure, which forces a new
     * request.
     */
    fun reset() {
        attempt = 0
        epoch += 1
        if (failed) {
            requestRevision += 1
        }
    }
}

/** Remembers retry state per [model] and resets it each time the lifecycle reaches STARTED. */
@Composable
internal fun rememberImageLoadRecovery(model: ImageRequest): ImageLoadRecovery {
  // A new model gets fresh retry state, so its retry count is not carried over from the previous
  // image.
  val recovery = remember(model) { ImageLoadRecovery() }
  val lifecycle = LocalLifecycleOwner.current.lifecycle
  LaunchedEffect(lifecycle, recovery) {
    // The block reruns every time the lifecycle enters STARTED, so returning to the foreground
    // resets the retry count.
    lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
      recovery.reset()
      awaitCancellation()
    }
  }
  return recovery
}

/**
 * Retries a Coil read failure after a delay while the lifecycle is at least STARTED. Gives up when
 * [canRetryMediaRead] rejects the error or [mediaReadRetryDelayMs] has no delay for the attempt.
 */
@Composable
internal fun RetryFailedImage(error: Throwable, recovery: ImageLoadRecovery) {
  val lifecycle = LocalLifecycleOwner.current.lifecycle
  // Keying on epoch restarts this wait whenever the recovery's epoch changes.
  LaunchedEffect(error, recovery, recovery.epoch) {
    if (!canRetryMediaRead(error)) return@LaunchedEffect
    // A null delay means no further attempt is allowed, so the failure stays.
    val waitMs = mediaReadRetryDelayMs(recovery.attempt) ?: return@LaunchedEffect
    // The delay only counts while STARTED; dropping below cancels it, and the full wait starts
    // again on return.
    lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
      delay(waitMs)
      recovery.attempt++
      recovery.requestRevision++
      awaitCancellation()
    }
  }
}

/** Adds a `mediaReadRetry` parameter carrying the retry revision so Coil issues a new request. */
@Composable
internal fun recoveringImageRequest(model: ImageRequest, recovery: ImageLoadRecovery): ImageRequest =
  remember(model, recovery.requestRevision) {
    // Revision 0 means no retry has happened yet, so the caller's request is used unchanged.
    if (recovery.requestRevision == 0) model
    else
      model.newBuilder()
        .setParameter("mediaReadRetry", recovery.requestRevision, null)
        .build()
  }
