/*
 * Bundles a root URI to register with the folders planned for that root.
 */
package com.obnelia.launcher.managers

data class LibraryScaffoldPlan(
    val rootUriToRegister: String,
    val folders: List<LibraryScaffoldFolder>,
)
