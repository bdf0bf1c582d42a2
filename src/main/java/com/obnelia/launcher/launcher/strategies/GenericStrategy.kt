package com.obnelia.launcher.launcher.strategies

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Generic strategy for launching ROMs in standard Android emulators.
 * Uses the standard ACTION_VIEW with ROM URI.
 */
class GenericStrategy : EmulatorLauncherStrategy {
    
    override fun createLaunchIntent(
        context: Context,
        romUri: Uri,
        emulatorPackage: String,
        coreName: String?,
        platformInternalName: String?
    ): Intent {
        return Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(romUri, "application/octet-stream")
            setPackage(emulatorPackage)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
    
    override fun canHandle(emulatorPackage: String): Boolean {
        // This strategy handles all packages as a fallback
        return true
    }
}
