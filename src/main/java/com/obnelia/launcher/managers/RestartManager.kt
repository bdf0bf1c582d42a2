package com.obnelia.launcher.managers

import android.app.Activity
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.diagnostics.AppDiagnostics
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.system.exitProcess

/**
 * Single chokepoint for restarting the app in a fresh process.
 */
@Singleton
class RestartManager @Inject constructor(
    private val appDiagnostics: AppDiagnostics
) {
    /** Re-entry guard: prevents concurrent restarts and double-calls to Process.killProcess(). */
    @Volatile
    private var restartInProgress = false

    fun restart(activity: Activity) {
        // The flag is reset only when the trampoline launch fails; every other path ends the
        // process.
        if (restartInProgress) return
        restartInProgress = true

        // Computed first so the recorded event and the chosen strategy use the same answer.
        val isDefaultHome = isDefaultHome(activity)

        // Record the restart request.
        appDiagnostics.recordEvent(DIAGNOSTICS_CATEGORY, "user_restart=requested isDefaultHome=$isDefaultHome")

        // Flush pending events before the process dies.
        appDiagnostics.flushPendingEvents()

        val launchIntent = buildRelaunchIntent(activity)
        when (RestartDecision.decide(isDefaultHome)) {
            // A failed launch here does not stop teardown; the code still finishes the task and
            // ends the process.
            RestartStrategy.SystemRebirth -> {
                // Launch failures are ignored; teardown proceeds regardless.
                runCatching { activity.startActivity(launchIntent) }
            }
            RestartStrategy.TrampolineRelaunch -> {
                // Dispatch the relaunch before tearing down; give up if it could not be started.
                val launched = runCatching { activity.startActivity(launchIntent) }
                // Clearing the flag lets a later restart() try again while the app keeps running.
                if (launched.isFailure) {
                    restartInProgress = false
                    return
                }
            }
        }

        // Tear down the task, then exit so the next launch is truly from-scratch.
        activity.finishAffinity()
        // exitProcess follows in case killProcess does not end the process at once; it never
        // returns.
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }

    /**
     * Explicit-component launcher intent that starts MainActivity in a new, cleared task.
     */
    private fun buildRelaunchIntent(context: Context): Intent =
        Intent(context, MainActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
            // CLEAR_TASK takes effect only together with NEW_TASK; together they replace any
            // existing task with a fresh one.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }

    private fun isDefaultHome(activity: Activity): Boolean {
        // On API 29+ the Home role, when available, is the authoritative signal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val roleManager = activity.getSystemService(RoleManager::class.java)
            // When the role exists, only isRoleHeld decides; otherwise the resolve check below is
            // used.
            if (roleManager != null && roleManager.isRoleAvailable(RoleManager.ROLE_HOME)) {
                return roleManager.isRoleHeld(RoleManager.ROLE_HOME)
            }
        }

        // Otherwise compare the package of the resolved Home activity with our own.
        val homePackage = activity.packageManager
            .resolveActivity(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                PackageManager.MATCH_DEFAULT_ONLY
            )?.activityInfo?.packageName
        // With no default Home chosen, the resolved activity may be the system chooser, so this
        // returns false.
        return RestartDecision.isSelfDefaultHome(homePackage, activity.packageName)
    }

    private companion object {
        const val DIAGNOSTICS_CATEGORY = "lifecycle"
    }
}
