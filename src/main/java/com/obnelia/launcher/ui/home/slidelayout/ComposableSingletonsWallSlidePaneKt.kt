/*
 * Keeps one shared composable lambda for box content; its body ignores the scope, composer and
 * flags it receives and draws nothing.
 */
package com.obnelia.launcher.ui.home.slidelayout

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsWallSlidePaneKt {

  @Suppress("UNCHECKED_CAST")
  internal var lambda_1: Function3<BoxScope, Composer, Int, Unit> = composableLambdaInstance(
    1433579484,
    false
  ) { _: BoxScope, _: Composer?, _: Int ->
  } as Function3<BoxScope, Composer, Int, Unit>
}
