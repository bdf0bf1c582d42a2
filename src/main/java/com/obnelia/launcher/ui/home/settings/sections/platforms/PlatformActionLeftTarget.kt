/*
 * Where focus goes left from an action: to the parent, or to a preceding sibling action.
 */
package com.obnelia.launcher.ui.home.settings.sections.platforms

internal sealed interface PlatformActionLeftTarget<out T> {
    data object Parent : PlatformActionLeftTarget<Nothing>
    data class Sibling<T>(val action: T) : PlatformActionLeftTarget<T>
}
