/*
 * Groups an optional assets base path with lists of ROM roots and ignored ROM roots.
 */
package com.obnelia.launcher.data.backup

data class BackupNonPortableHints(
    val assetsBasePath: String?,
    val romRoots: List<String>,
    val ignoredRomRoots: List<String>
)
