package com.obnelia.launcher.ui.image

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

internal class SwappableLimitedDispatcher(private val base: CoroutineDispatcher) : CoroutineDispatcher() {
  /**
   * Parallelism is 4 until setParallelism is first called.
   */
  @Volatile private var delegate: CoroutineDispatcher = base.limitedParallelism(4)

  /** Swap the underlying dispatcher when the parallelism limit changes at runtime. */
  fun setParallelism(value: Int) {
    // Work already dispatched keeps the old limit; only later dispatches use the new one.
    delegate = base.limitedParallelism(value)
  }

  override fun dispatch(context: CoroutineContext, block: Runnable) = delegate.dispatch(context, block)
}
