/*
 * Starts an installed app's stored launch intent from the application context and reports success
 * as a Boolean. The intent is copied, given frontend launch flags, and started with frontend
 * launch options. A missing intent or any exception is logged and returns false instead of
 * throwing.
 */
package com.obnelia.launcher.domain.usecase

import android.content.Context
import android.content.Intent
import android.util.Log
import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.launcher.addFrontendLaunchFlags
import com.obnelia.launcher.launcher.createFrontendLaunchOptions
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class LaunchAppUseCase @Inject constructor(
    @ApplicationContext private val context: Context
) {
    
    companion object {
        private const val TAG = "LaunchAppUseCase"
    }
    
    operator fun invoke(app: InstalledApp): Boolean {
        return try {
            // Copying the intent keeps the added flags off the intent held by the app model.
            val intent = app.launchIntent?.let { Intent(it) }
            if (intent != null) {
                intent.addFrontendLaunchFlags()
                context.startActivity(intent, context.createFrontendLaunchOptions())
                Log.d(TAG, "Launched app: ${app.appName} (${app.packageName})")
                true
            } else {
                Log.w(TAG, "No launch intent for app: ${app.appName} (${app.packageName})")
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to launch app: ${app.appName}", e)
            false
        }
    }
}
