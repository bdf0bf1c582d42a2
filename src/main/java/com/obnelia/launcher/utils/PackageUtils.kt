package com.obnelia.launcher.utils

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

/**
 * Utility object for package-related operations
 */
object PackageUtils {
    
    private const val TAG = "PackageUtils"
    
    /**
     * Get all installed package names.
     * Returns an empty set on failure — callers can treat missing packages as "not installed".
     */
    fun getInstalledPackageNames(context: Context): Set<String> {
        // On Android 11 and later the result only lists packages visible to this app.
        return try {
            val pm = context.packageManager
            val flags = PackageManager.GET_META_DATA
            val installedApps = pm.getInstalledApplications(flags)
            installedApps.map { it.packageName }.toSet()
        } catch (e: Exception) {
            // Any failure is logged and yields an empty set, so every lookup against it reads as
            // not installed.
            Log.e(TAG, "Failed to get installed packages", e)
            emptySet()
        }
    }
}
