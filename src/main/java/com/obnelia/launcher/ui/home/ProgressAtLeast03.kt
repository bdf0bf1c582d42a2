/*
 * Suspend predicate that is true from 0.3 up, so 0.3 passes and 0.29 fails.
 */
package com.obnelia.launcher.ui.home

private val progressAtLeast03: suspend (Float) -> Boolean = { progress ->
    progress >= 0.3f
}
