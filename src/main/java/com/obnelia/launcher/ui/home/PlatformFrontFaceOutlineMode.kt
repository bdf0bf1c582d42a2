/*
 * Chooses a front-face outline: none, the card rectangle, or a wrapped silhouette outline.
 */
package com.obnelia.launcher.ui.home

sealed interface PlatformFrontFaceOutlineMode {
    data object None : PlatformFrontFaceOutlineMode
    data object CardRect : PlatformFrontFaceOutlineMode
    data class Silhouette(val outline: PlatformCardOutline.Silhouette) : PlatformFrontFaceOutlineMode
}
