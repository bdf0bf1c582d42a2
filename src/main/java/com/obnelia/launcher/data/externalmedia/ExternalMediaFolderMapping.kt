/*
 * Pairs a media root folder name with folder-name lists for each media kind; videos default to an
 * empty list and allowMediaInPlatformRoot defaults to false.
 */
package com.obnelia.launcher.data.externalmedia

data class ExternalMediaFolderMapping(
    val mediaRootFolderName: String,
    val coverFolderNames: List<String>,
    val screenshotFolderNames: List<String>,
    val fanartFolderNames: List<String>,
    val logoFolderNames: List<String>,
    val videoFolderNames: List<String> = emptyList(),
    val allowMediaInPlatformRoot: Boolean = false
)
