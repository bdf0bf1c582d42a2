/*
 * Supplies wall-clock milliseconds as a `() -> Long` function that another such function can
 * replace.
 */
package com.obnelia.launcher.domain.usecase.retroachievements

/** Default clock returning `System.currentTimeMillis()`. */
internal object CurrentTimeMillisClock : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
