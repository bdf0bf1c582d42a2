/*
 * Records which display each started and each resumed activity is on, so callers can ask whether
 * the app is visible or interactive on the default display. Once register attaches it to the
 * Application, the start and stop callbacks fill and empty one map, and the resume and pause
 * callbacks do the same for the other. Both maps are keyed by the activity's identity hash code
 * and hold its display ID as the value. Every read and write holds the same lock.
 */
package com.obnelia.launcher.managers

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.Display

object AppVisibilityTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Keying by System.identityHashCode means the maps never hold a reference to an Activity.
     */
    private val startedActivityDisplayIds: MutableMap<Int, Int> = mutableMapOf()
    private val resumedActivityDisplayIds: MutableMap<Int, Int> = mutableMapOf()

    private val lock = Any()

    /**
     * Volatile so that a thread calling register after another thread's call sees the updated
     * flag.
     */
    @Volatile
    private var isRegistered = false

    fun register(application: Application) {
        // After the first call, every later call returns without registering, even when a
        // different Application is passed.
        if (isRegistered) {
            return
        }

        application.registerActivityLifecycleCallbacks(this)
        isRegistered = true
    }

    /**
     * Visible means at least one activity that has started and not yet stopped is on
     * Display.DEFAULT_DISPLAY.
     */
    fun isAppVisibleOnMainDisplay(): Boolean {
        synchronized(lock) {
            return hasMainDisplay(startedActivityDisplayIds)
        }
    }

    fun isAppInteractiveOnMainDisplay(): Boolean {
        synchronized(lock) {
            return hasMainDisplay(resumedActivityDisplayIds)
        }
    }

    /**
     * Secondary displays count here too; an empty map means no activity is resumed.
     */
    fun isAppInteractiveOnAnyDisplay(): Boolean {
        synchronized(lock) {
            return resumedActivityDisplayIds.isNotEmpty()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) {
        synchronized(lock) {
            // Starting the same activity again overwrites its entry, so a changed display ID
            // replaces the old one.
            startedActivityDisplayIds[System.identityHashCode(activity)] = resolveDisplayId(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        synchronized(lock) {
            resumedActivityDisplayIds[System.identityHashCode(activity)] = resolveDisplayId(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        synchronized(lock) {
            // Pausing removes the activity from the resumed map only, so it still counts as
            // visible until it stops.
            resumedActivityDisplayIds.remove(System.identityHashCode(activity))
        }
    }

    override fun onActivityStopped(activity: Activity) {
        synchronized(lock) {
            val hashCode = System.identityHashCode(activity)
            startedActivityDisplayIds.remove(hashCode)
            // Clearing the resumed entry here as well leaves both maps empty for this activity
            // even if no pause was recorded.
            resumedActivityDisplayIds.remove(hashCode)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) {
        synchronized(lock) {
            // Removing a key that is already absent does nothing, so the repeat after
            // onActivityStopped is harmless.
            val hashCode = System.identityHashCode(activity)
            startedActivityDisplayIds.remove(hashCode)
            resumedActivityDisplayIds.remove(hashCode)
        }
    }

    internal fun resetForTesting() {
        synchronized(lock) {
            startedActivityDisplayIds.clear()
            resumedActivityDisplayIds.clear()
        }
    }

    /**
     * When interactiveDisplayIds is omitted, the interactive set matches the visible set.
     */
    internal fun setDisplayStateForTesting(visibleDisplayIds: Collection<Int>, interactiveDisplayIds: Collection<Int> = visibleDisplayIds) {
        synchronized(lock) {
            setDisplayIds(startedActivityDisplayIds, visibleDisplayIds)
            setDisplayIds(resumedActivityDisplayIds, interactiveDisplayIds)
        }
    }

    private fun resolveDisplayId(activity: Activity): Int {
        // An activity with no display is treated as being on the default display and so counts as
        // on the main display.
        return activity.display?.displayId
            ?: Display.DEFAULT_DISPLAY
    }

    private fun hasMainDisplay(displayIds: Map<Int, Int>): Boolean {
        return displayIds.values.any { it == Display.DEFAULT_DISPLAY }
    }

    private fun setDisplayIds(target: MutableMap<Int, Int>, displayIds: Collection<Int>) {
        target.clear()
        // List positions serve as keys, so duplicates are kept; for example, [0, 2] gives {0:0,
        // 1:2} and hasMainDisplay returns true.
        displayIds.forEachIndexed { index, displayId ->
            target[index] = displayId
        }
    }
}
