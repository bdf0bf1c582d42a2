/*
 * Tracks theme installs keyed by catalog entry id and publishes each one's ThemeTransfer through a
 * StateFlow map that callers observe. start records a transfer, requests foreground, and launches
 * a coroutine that runs install and turns its result or cancellation into READY, FAILED or
 * CANCELLED. One lock guards both the job map and every state write, so progress reports, cancel
 * and job completion never interleave. cancel writes CANCELLING first; the installer's next
 * progress report then throws, and the job is cancelled too.
 */
package com.obnelia.launcher.data.themes

import android.content.Context
import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.domain.theme.CatalogEntry
import com.obnelia.launcher.services.ThemeTransferService
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@Singleton
class ThemeTransferManager internal constructor(
    private val scope: CoroutineScope,
    private val install: suspend (
        CatalogEntry,
        (ThemeTransferProgress) -> Unit,
    ) -> Result<InstalledTheme>,
    private val startForeground: () -> Unit,
) {
    /**
     * Production constructor binds install to ThemeInstaller, stamping the current wall-clock
     * time, and foreground start to ThemeTransferService.
     */
    @Inject constructor(
        installer: ThemeInstaller,
        scope: CoroutineScope,
        @ApplicationContext context: Context,
    ) : this(
        scope = scope,
        install = { entry, onProgress ->
            installer.installFromCatalog(entry, installedAtEpochMs = System.currentTimeMillis(), onProgress = onProgress)
        },
        startForeground = { ThemeTransferService.start(context) },
    )

    private val lock = Any()
    private val jobs = mutableMapOf<String, Job>()
    private val state = MutableStateFlow<Map<String, ThemeTransfer>>(emptyMap())
    val transfers: StateFlow<Map<String, ThemeTransfer>> = state.asStateFlow()

    fun start(entry: CatalogEntry, applyAfterInstall: Boolean) {
        synchronized(lock) {
            // A repeat start for a still-active entry is ignored; a finished entry is replaced by
            // a new ThemeTransfer.
            if (state.value[entry.id]?.active == true) return
            state.value = state.value + (
                entry.id to ThemeTransfer(
                    entry = entry,
                    applyAfterInstall = applyAfterInstall,
                )
            )
            try {
                startForeground()
                // Lazy start lets the job be stored in jobs and get its completion handler before
                // runTransfer begins.
                val job = scope.launch(start = CoroutineStart.LAZY) {
                    runTransfer(entry)
                }
                jobs[entry.id] = job
                job.invokeOnCompletion {
                    synchronized(lock) {
                        // The identity check stops a handler from an older job from touching the
                        // entry of a newer job started by retry.
                        if (jobs[entry.id] === job) {
                            // Covers a job cancelled before its body ran, where runTransfer's own
                            // catch never executes.
                            if (job.isCancelled) {
                                update(entry.id) {
                                    it.copy(progress = ThemeTransferProgress(ThemeTransferPhase.CANCELLED))
                                }
                            }
                            jobs.remove(entry.id)
                        }
                    }
                }
                job.start()
            } catch (error: Exception) {
                update(entry.id) {
                    it.copy(progress = ThemeTransferProgress(ThemeTransferPhase.FAILED), error = error)
                }
            }
        }
    }

    private suspend fun runTransfer(entry: CatalogEntry) {
        try {
            // reportProgress may throw CancellationException from inside install to abort it.
            install(entry) { progress -> reportProgress(entry, progress) }
                .getOrThrow()
                .let { installed ->
                    update(entry.id) {
                        it.copy(
                            progress = ThemeTransferProgress(ThemeTransferPhase.READY),
                            installed = installed,
                        )
                    }
                }
        } catch (error: CancellationException) {
            update(entry.id) {
                it.copy(progress = ThemeTransferProgress(ThemeTransferPhase.CANCELLED))
            }
        } catch (error: Exception) {
            // fail turns any other exception into CANCELLED when a cancel was already requested.
            fail(entry, error)
        }
    }

    private fun reportProgress(entry: CatalogEntry, progress: ThemeTransferProgress) = synchronized(lock) {
        // A cancel requested between reports stops the installer at its next progress report.
        if (state.value[entry.id]?.progress?.phase == ThemeTransferPhase.CANCELLING) {
            throw CancellationException("Theme installation cancelled")
        }
        val current = state.value[entry.id]?.progress
        // Download progress is published once per PROGRESS_BYTES chunk and on completion.
        val sameBucket = current?.let {
            // Example with 256 KiB buckets: DOWNLOADING reports at 100 KiB then 200 KiB share
            // bucket 0, so only the first is published; 300 KiB is bucket 1 and is published.
            // Phase changes always publish.
            progress.phase == ThemeTransferPhase.DOWNLOADING &&
                it.phase == progress.phase &&
                it.completed / PROGRESS_BYTES == progress.completed / PROGRESS_BYTES
        } == true
        // The final report, where completed equals total, is published even inside the current
        // bucket.
        if (!sameBucket || progress.completed == progress.total) {
            update(entry.id) { it.copy(progress = progress) }
        }
    }

    private fun fail(entry: CatalogEntry, error: Exception) {
        update(entry.id) {
            if (it.progress.phase == ThemeTransferPhase.CANCELLING) {
                it.copy(progress = ThemeTransferProgress(ThemeTransferPhase.CANCELLED))
            } else {
                it.copy(
                    progress = ThemeTransferProgress(ThemeTransferPhase.FAILED),
                    error = error,
                )
            }
        }
    }

    fun cancel(id: String) {
        synchronized(lock) {
            val current = state.value[id] ?: return
            if (!current.canCancel) return
            // CANCELLING is written before the job is cancelled so reportProgress and fail see it.
            update(id) { it.copy(progress = ThemeTransferProgress(ThemeTransferPhase.CANCELLING)) }
            jobs[id]?.cancel()
        }
    }

    fun acknowledgeApply(id: String) = update(id) { it.copy(applyPromptPending = false) }

    fun retry(id: String) {
        val current = state.value[id] ?: return
        // Only inactive transfers restart, reusing the stored entry and applyAfterInstall; start
        // rechecks under the lock.
        if (!current.active) start(current.entry, current.applyAfterInstall)
    }

    /**
     * Returns null and changes nothing when id has no transfer; the reentrant lock makes the
     * read-transform-write atomic even when called from start or cancel.
     */
    private fun update(id: String, transform: (ThemeTransfer) -> ThemeTransfer): Unit? = synchronized(lock) {
        state.value[id]?.let { current ->
            state.value = state.value + (id to transform(current))
        }
    }

    private companion object {
        const val PROGRESS_BYTES = 256 * 1024L
    }
}
