package com.obnelia.launcher.managers

/**
 * Describes progress through a first-scan pass over a known set of system
 * folders.
 *
 * Progress is counted in systems: `systemNames` lists the systems to scan and
 * `completed` counts those already processed.
 *
 * @param systemNames ordered names of systems that will be scanned.
 * @param completed number of systems already processed.
 */
data class InitialScanProgress(
    val systemNames: List<String> = emptyList(),
    val completed: Int = 0,
) {
    /**
     * Example: three names with completed 1 give position 2, fraction about 0.33 and the name at
     * index 1.
     */
    val total: Int get() = systemNames.size

    /**
     * Returns whether the progress can be presented as a bounded fraction.
     *
     * A value is indeterminate while no systems are listed.
     */
    val isDeterminate: Boolean get() = total > 0

    /**
     * Returns the one-based position being processed, clamped to valid bounds.
     */
    val currentPosition: Int
        get() = (completed + 1).coerceIn(1, maxOf(total, 1))

    /**
     * Returns the name of the current system, or `null` when the
     * progress has no current system to describe.
     */
    val currentSystemName: String?
        get() = if (isDeterminate && completed < total) {
            // The guard keeps the index in range. Once every system is done, completed equals
            // total and no current name exists.
            systemNames[completed]
        } else {
            null
        }

    /**
     * Returns completed work as a normalized decimal fraction in `[0, 1]`.
     */
    val fraction: Float
        get() = if (total == 0) 0f else (completed.toFloat() / total).coerceIn(0f, 1f)

    /**
     * Returns a copy with one more system marked complete.
     */
    fun advance(): InitialScanProgress = copy(completed = (completed + 1).coerceAtMost(total))

    companion object {
        // With no systems, isDeterminate is false, fraction is 0 and currentPosition is 1.
        val EMPTY = InitialScanProgress()

        /**
         * Begins tracking the supplied system set with no completed systems.
         */
        fun begin(systemNames: List<String>): InitialScanProgress =
            InitialScanProgress(systemNames = systemNames, completed = 0)
    }
}
