/*
 * Names the outcome of one key press in platform reorder mode, and only Move carries data: the
 * index to move to.
 */
package com.obnelia.launcher.ui.home.reorder

sealed class PlatformReorderKeyResult {
    data object Consumed : PlatformReorderKeyResult()

    data object Exit : PlatformReorderKeyResult()

    data object NotHandled : PlatformReorderKeyResult()

    data class Move(
        val targetIndex: Int,
    ) : PlatformReorderKeyResult()
}
