/*
 * Suspend predicate that is true once progress reaches 1 or more.
 */
package com.obnelia.launcher.ui.home

private val progressAtFull: suspend (Float) -> Boolean = { progress ->
    progress >= 1f
}
