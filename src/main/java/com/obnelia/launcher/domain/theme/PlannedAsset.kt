/*
 * Immutable value pairing a relativePath string with a sourceUri string.
 */
package com.obnelia.launcher.domain.theme

data class PlannedAsset(val relativePath: String, val sourceUri: String)
