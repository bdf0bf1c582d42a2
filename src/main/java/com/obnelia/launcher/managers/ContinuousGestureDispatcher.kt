/*
 * Declares a gesture sent in steps: start at a point, then move and end between two points, or
 * cancel, each later step taking an untyped token.
 */
package com.obnelia.launcher.managers

interface ContinuousGestureDispatcher {
    fun start(x: Float, y: Float, onFinished: (Boolean, Any?) -> Unit): Boolean
    fun move(
        token: Any?,
        fromX: Float,
        fromY: Float,
        toX: Float,
        toY: Float,
        onFinished: (Boolean, Any?) -> Unit,
    ): Boolean
    /**
     * Unlike start and move, the end callback receives only a Boolean.
     */
    fun end(
        token: Any?,
        fromX: Float,
        fromY: Float,
        toX: Float,
        toY: Float,
        onFinished: (Boolean) -> Unit,
    ): Boolean
    fun cancel(token: Any?)
}
