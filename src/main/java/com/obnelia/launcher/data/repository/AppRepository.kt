package com.obnelia.launcher.data.repository

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Process
import android.util.Log
import androidx.core.graphics.drawable.toBitmap
import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.data.models.PinnedShortcutsResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Installed launchable apps and the shortcuts pinned to this launcher, for the app drawer. */
class AppRepository(private val context: Context) {

    /** Every app with a launcher activity except this one, ordered by label. */
    suspend fun getInstalledApps(): List<InstalledApp> = withContext(Dispatchers.IO) {
        val packageManager = context.packageManager
        val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        packageManager.queryIntentActivities(launcherIntent, 0)
            .map { it.activityInfo.applicationInfo }
            .filter { it.packageName != context.packageName }
            .distinctBy { it.packageName }
            .map { appInfo ->
                InstalledApp(
                    packageName = appInfo.packageName,
                    appName = appInfo.loadLabel(packageManager).toString(),
                    icon = runCatching { appInfo.loadIcon(packageManager).toIconBitmap() }.getOrNull(),
                    launchIntent = packageManager.getLaunchIntentForPackage(appInfo.packageName),
                    isGame = appInfo.category == ApplicationInfo.CATEGORY_GAME,
                )
            }
            .sortedBy { it.appName.lowercase() }
    }

    /**
     * Shortcuts pinned to this launcher. Without shortcut host permission (this app is not the
     * default home app) the list is empty and the flag says so.
     */
    suspend fun getPinnedShortcuts(): PinnedShortcutsResult = withContext(Dispatchers.IO) {
        val launcherApps = context.getSystemService(LauncherApps::class.java)
        val hasPermission = launcherApps != null && runCatching { launcherApps.hasShortcutHostPermission() }.getOrDefault(false)
        if (!hasPermission) return@withContext PinnedShortcutsResult(emptyList(), false)
        val query = LauncherApps.ShortcutQuery().setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED)
        val shortcuts = try {
            launcherApps!!.getShortcuts(query, Process.myUserHandle()).orEmpty()
        } catch (e: SecurityException) {
            Log.w(TAG, "Pinned shortcuts not readable", e)
            return@withContext PinnedShortcutsResult(emptyList(), false)
        }
        val density = context.resources.displayMetrics.densityDpi
        PinnedShortcutsResult(
            shortcuts = shortcuts.map { shortcut ->
                LauncherShortcutItem(
                    packageName = shortcut.`package`,
                    shortcutId = shortcut.id,
                    label = (shortcut.shortLabel ?: shortcut.longLabel ?: shortcut.id).toString(),
                    icon = runCatching { launcherApps.getShortcutIconDrawable(shortcut, density)?.toIconBitmap() }.getOrNull(),
                )
            },
            hasShortcutHostPermission = true,
        )
    }

    private fun Drawable.toIconBitmap(): Bitmap =
        toBitmap(
            width = intrinsicWidth.takeIf { it > 0 } ?: ICON_SIZE_PX,
            height = intrinsicHeight.takeIf { it > 0 } ?: ICON_SIZE_PX,
        )

    private companion object {
        const val TAG = "AppRepository"
        const val ICON_SIZE_PX = 192
    }
}
