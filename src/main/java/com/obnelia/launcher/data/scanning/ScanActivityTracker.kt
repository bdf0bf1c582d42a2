package com.obnelia.launcher.data.scanning

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/**
 * Tracks whether any library scan is currently running, so work that conflicts with scanning
 * can wait for in-flight scans to finish instead of racing them.
 *
 * Scans may overlap, so this keeps a count of active scans rather than a single flag.
 */
@Singleton
class ScanActivityTracker @Inject constructor() {
    /**
     * A count rather than a flag. With two overlapping scans the value is 2, and after one
     * finishes it is 1, so isScanActive stays true.
     */
    private val activeScans = MutableStateFlow(0)

    /** True while at least one scan is in progress. */
    fun isScanActive(): Boolean = activeScans.value > 0

    /** Marks the start of a scan; must be paired with [scanFinished]. */
    fun scanStarted() {
        activeScans.update { count -> count + 1 }
    }

    /** Marks the end of a scan. Call from a `finally` so cancellation can't leak a registration. */
    fun scanFinished() {
        // Clamped at zero so an unmatched finish cannot drive the count negative. At -1,
        // awaitScansIdle would never see 0.
        activeScans.update { count -> (count - 1).coerceAtLeast(0) }
    }

    /** Suspends until no scan is in progress (returns immediately if none is running). */
    suspend fun awaitScansIdle() {
        // first checks the current StateFlow value before waiting, so it returns immediately when
        // the count is already 0.
        activeScans.first { it == 0 }
    }
}
