/*
 * Enumerates the two restore modes, Merge and Overwrite, as plain constants without data.
 */
package com.obnelia.launcher.data.backup

enum class RestoreMode {
    Merge,
    Overwrite
}
