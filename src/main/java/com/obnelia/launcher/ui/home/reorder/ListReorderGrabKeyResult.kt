/*
 * Five results a grab key handler can return: not handled, move up, move down, drop or consumed.
 */
package com.obnelia.launcher.ui.home.reorder

sealed class ListReorderGrabKeyResult {
    data object NotHandled : ListReorderGrabKeyResult()

    data object MoveUp : ListReorderGrabKeyResult()

    data object MoveDown : ListReorderGrabKeyResult()

    data object Drop : ListReorderGrabKeyResult()

    data object Consumed : ListReorderGrabKeyResult()
}
