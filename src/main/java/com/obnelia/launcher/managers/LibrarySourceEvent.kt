/*
 * User actions that move the library source wizard between steps in reduceLibrarySourceStep.
 */
package com.obnelia.launcher.managers

sealed interface LibrarySourceEvent {
    data object ChooseCreateStructure : LibrarySourceEvent
    data object StorageLocationSelected : LibrarySourceEvent
    data object Back : LibrarySourceEvent
}
