package com.obnelia.launcher.managers

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Process
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.diagnostics.AppDiagnostics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowProcess

/** Settings › System › restart: MainActivity is relaunched in a fresh task, the task is finished and the process ends. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RestartJobTest {
    /** The JVM stands in for the app's process: its exit is caught here instead of ending the test run. */
    private class ExitCaught(val status: Int) : SecurityException()

    @Suppress("DEPRECATION", "removal")
    @Test
    fun restartRelaunchesMainActivityInANewTaskAndEndsTheProcess() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val restart = RestartManager(AppDiagnostics(activity.applicationContext, CoroutineScope(Dispatchers.Unconfined)))
        val previous = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission) = Unit
            override fun checkExit(status: Int) = throw ExitCaught(status)
        })
        val exit = try {
            restart.restart(activity)
            null
        } catch (caught: ExitCaught) {
            caught.status
        } finally {
            System.setSecurityManager(previous)
        }

        val relaunch = shadowOf(activity).nextStartedActivity
        assertEquals(ComponentName(activity, MainActivity::class.java), relaunch.component)
        assertEquals(Intent.ACTION_MAIN to setOf(Intent.CATEGORY_LAUNCHER), relaunch.action to relaunch.categories)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, relaunch.flags)
        assertTrue(activity.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        assertEquals(0, exit)
    }
}
