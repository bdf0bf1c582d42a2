/*
 * Keeps a rolling log of app events and crash data on disk, and packs it with logcat output and
 * device details into a zip for user feedback. Each event is formatted, sanitized and queued in
 * memory under a shared lock, then appended to recent_events.txt, which is trimmed once it grows
 * past a trigger size. initialize installs a default uncaught-exception handler that saves a crash
 * snapshot, the queued events and a crash-time logcat before handing the crash on.
 * createFeedbackBundle flushes the queue, captures two logcat views and writes each section to a
 * zip entry, turning a failed section into placeholder text so one failure does not abort the
 * bundle. Every write to the diagnostics directory happens while holding the same lock.
 */
package com.obnelia.launcher.diagnostics

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.Process
import android.os.StatFs
import android.util.Log
import com.obnelia.launcher.ui.home.settings.sections.FeedbackLogFormatter
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Manual diagnostics collector for local feedback bundles.
 *
 * The service keeps a small breadcrumb log and captures a focused set of sanitized system
 * diagnostics.
 */
@Singleton
class AppDiagnostics internal constructor(
    private val context: Context,
    private val applicationScope: CoroutineScope,
    private val flushDispatcher: CoroutineDispatcher,
) {
    /**
     * Injected constructor that passes Dispatchers.IO as the flush dispatcher; the internal
     * primary constructor accepts any dispatcher.
     */
    @Inject
    constructor(
        @ApplicationContext context: Context,
        applicationScope: CoroutineScope,
    ) : this(context, applicationScope, Dispatchers.IO)

    /**
     * Guards pendingEvents, crash handler installation and every write to the files under
     * diagnosticsDir.
     */
    private val lock = Any()

    /**
     * Sanitized event lines waiting to be flushed, oldest first, capped at MAX_PENDING_EVENTS by
     * dropping the oldest.
     */
    private val pendingEvents = ArrayDeque<String>()

    /**
     * Built fresh on each access from the cache directory, so the zip lives where the system may
     * clear it.
     */
    private val feedbackDir: File
        get() = File(context.cacheDir, "feedback")

    /**
     * Lives under filesDir, so the event log and crash files persist when the cache is cleared.
     */
    private val diagnosticsDir: File
        get() = File(context.filesDir, "diagnostics")

    private val recentEventsFile: File
        get() = File(diagnosticsDir, "recent_events.txt")

    private val lastCrashFile: File
        get() = File(diagnosticsDir, "last_crash.txt")

    private val lastCrashLogcatFile: File
        get() = File(diagnosticsDir, "last_crash_logcat.txt")

    /**
     * Volatile so the unlocked fast check in installCrashHandler sees a true written under the
     * lock by another thread.
     */
    @Volatile
    private var crashHandlerInstalled = false

    /**
     * Installs the handler before recording, so the startup event is queued with crash capture
     * already active; a second call installs nothing new but records another start event.
     */
    fun initialize() {
        installCrashHandler()
        recordEvent(
            category = "app",
            message = "App started version=0.6.0-alpha06 code=58 build=release",
        )
    }

    /**
     * The line is built and queued at once, so its timestamp is the call time, while the disk
     * write runs later on flushDispatcher; extra launched flushes return immediately when the
     * queue is empty.
     */
    fun recordEvent(category: String, message: String, throwable: Throwable? = null) {
        enqueueEvent(category, message, throwable)
        applicationScope.launch(flushDispatcher) {
            flushPendingEvents()
        }
    }

    fun recordError(category: String, message: String, throwable: Throwable) {
        recordEvent(category, message, throwable)
    }

    /**
     * Suspends until the flush finishes, so the event is on disk when this returns, unlike
     * recordEvent.
     */
    internal suspend fun recordEventNow(
        category: String,
        message: String,
        throwable: Throwable? = null,
    ) {
        enqueueEvent(category, message, throwable)
        withContext(flushDispatcher) {
            flushPendingEvents()
        }
    }

    /**
     * Returns the zip, or null if any unguarded step throws; the work runs on Dispatchers.IO
     * whatever flushDispatcher is.
     */
    suspend fun createFeedbackBundle(feedbackBody: String): File? =
        withContext(Dispatchers.IO) {
            runCatching {
                // Flushes first so events still queued appear in recent_events.txt when it is read
                // below.
                flushPendingEvents()
                ensureDirectory(feedbackDir)
                val outputFile = File(feedbackDir, "obnelia_diagnostics.zip")
                // The bundle has a fixed name, so each call replaces the previous one.
                if (outputFile.exists()) {
                    outputFile.delete()
                }

                // Both logcat captures run before the zip is opened so their content and notes can
                // both be written; captureLogcat turns failures into text rather than throwing.
                val currentProcessLog =
                    captureLogcat(
                        fileLabel = "logcat_current_pid.txt",
                        maxLines = LOGCAT_PID_LINE_LIMIT,
                        processId = Process.myPid(),
                    )
                val appScopedLog =
                    captureLogcat(
                        fileLabel = "logcat_app_scope.txt",
                        maxLines = LOGCAT_APP_SCOPE_LINE_LIMIT,
                        processId = null,
                    )

                ZipOutputStream(BufferedOutputStream(FileOutputStream(outputFile))).use { zip ->
                    zip.writeTextEntry(
                        name = "feedback_body.txt",
                        content =
                            safeSection("feedback_body.txt") {
                                FeedbackLogFormatter.sanitizeLogOutput(feedbackBody, Int.MAX_VALUE)
                            },
                    )
                    zip.writeTextEntry(
                        name = "report_metadata.txt",
                        content = safeSection("report_metadata.txt") { buildMetadata() },
                    )
                    zip.writeTextEntry(
                        name = "recent_events.txt",
                        content =
                            safeSection("recent_events.txt") {
                                readOrUnavailable(recentEventsFile, NO_RECENT_EVENTS)
                            },
                    )
                    zip.writeTextEntry(
                        name = "last_crash.txt",
                        content =
                            safeSection("last_crash.txt") {
                                readOrUnavailable(lastCrashFile, NO_CRASH_CAPTURED)
                            },
                    )
                    zip.writeTextEntry(
                        name = "last_crash_logcat.txt",
                        content =
                            safeSection("last_crash_logcat.txt") {
                                readOrUnavailable(lastCrashLogcatFile, NO_CRASH_LOGCAT)
                            },
                    )
                    // The logcat entries skip safeSection because captureLogcat already produces
                    // failure text.
                    zip.writeTextEntry(
                        name = "logcat_current_pid.txt",
                        content = currentProcessLog.content,
                    )
                    zip.writeTextEntry(
                        name = "logcat_app_scope.txt",
                        content = appScopedLog.content,
                    )
                    zip.writeTextEntry(
                        name = "capture_notes.txt",
                        content =
                            safeSection("capture_notes.txt") {
                                buildCaptureNotes(currentProcessLog, appScopedLog)
                            },
                    )
                }

                // This launches a separate flush, so the event reaches recent_events.txt only for
                // later bundles, not this one.
                recordEvent(
                    category = "feedback",
                    message = "Created diagnostics bundle bytes=${outputFile.length()}",
                )
                outputFile
            }.onFailure { error ->
                Log.e(TAG, "Failed to create diagnostics bundle", error)
                recordError("feedback", "Failed to create diagnostics bundle", error)
            }.getOrNull()
        }

    /**
     * Three separate runCatching steps let the event flush and logcat capture still run if the
     * snapshot write fails; the lock is held throughout, so no other flush or trim interleaves.
     */
    fun writeCrashSnapshot(thread: Thread, throwable: Throwable) {
        // All diagnostics files are updated while holding the shared lock.
        synchronized(lock) {
            runCatching {
                ensureDirectory(diagnosticsDir)
                val builder = StringBuilder()
                builder.appendLine("timestamp=${timestamp()}")
                builder.appendLine("thread=${thread.name}")
                builder.appendLine("appVersion=0.6.0-alpha06")
                builder.appendLine("versionCode=58")
                builder.appendLine("buildType=release")
                builder.appendLine("packageName=${context.packageName}")
                builder.appendLine("device=${Build.MANUFACTURER} ${Build.MODEL}")
                builder.appendLine("android=${Build.VERSION.RELEASE} sdk=${Build.VERSION.SDK_INT}")
                builder.appendLine()
                // printStackTrace includes the cause chain, so nested causes are kept in the
                // snapshot.
                builder.appendLine(stackTraceToString(throwable))
                lastCrashFile.writeText(
                    FeedbackLogFormatter.sanitizeLogOutput(builder.toString(), Int.MAX_VALUE),
                )
            }.onFailure { error ->
                Log.e(TAG, "Failed to write crash snapshot", error)
            }
            runCatching {
                enqueueEvent(
                    category = "crash",
                    message = "Captured uncaught exception ${throwable::class.java.name}",
                    throwable = throwable,
                )
                // Flushes inline rather than launching a coroutine, so the crash events are
                // written before this method returns to the handler; the lock is already held
                // here.
                flushPendingEventsLocked()
            }.onFailure { error ->
                Log.e(TAG, "Failed to flush crash breadcrumbs", error)
            }
            runCatching {
                val crashLog =
                    captureLogcat(
                        fileLabel = "last_crash_logcat.txt",
                        maxLines = LOGCAT_PID_LINE_LIMIT,
                        processId = Process.myPid(),
                    )
                lastCrashLogcatFile.writeText(crashLog.content)
            }.onFailure { error ->
                Log.e(TAG, "Failed to capture crash-time logcat", error)
            }
        }
    }

    /**
     * Double-checked: the cheap check skips the lock after installation, and the recheck under the
     * lock ensures that two concurrent initialize calls install only one handler.
     */
    private fun installCrashHandler() {
        if (crashHandlerInstalled) return
        synchronized(lock) {
            if (crashHandlerInstalled) return

            // The existing handler is kept so the crash is still passed on after the snapshot is
            // written.
            val previous = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
                runCatching { writeCrashSnapshot(thread, throwable) }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable)
                } else {
                    // With no handler to pass to, the process is ended here, so it does not keep
                    // running after an uncaught exception.
                    Log.e(TAG, "No previous uncaught exception handler; terminating", throwable)
                    Process.killProcess(Process.myPid())
                    exitProcess(CRASH_EXIT_CODE)
                }
            }
            crashHandlerInstalled = true
        }
    }

    /**
     * The line is built outside the lock to keep the locked section short; with 256 lines queued,
     * adding one drops the oldest, so the size stays 256.
     */
    private fun enqueueEvent(category: String, message: String, throwable: Throwable?) {
        val line = buildEventLine(category, message, throwable)
        synchronized(lock) {
            pendingEvents.addLast(line)
            while (pendingEvents.size > MAX_PENDING_EVENTS) {
                pendingEvents.removeFirst()
            }
        }
    }

    /**
     * For category feedback, message x and IllegalStateException("bad") this gives "<timestamp>
     * [feedback] x | java.lang.IllegalStateException: bad"; only the class and message are kept,
     * and a null message drops the ": " part.
     */
    private fun buildEventLine(category: String, message: String, throwable: Throwable?): String {
        val line =
            buildString {
                append(timestamp())
                append(" [")
                append(category)
                append("] ")
                append(message)
                throwable?.let {
                    append(" | ")
                    append(it.javaClass.name)
                    it.message?.let { detail -> append(": ").append(detail) }
                }
            }
        return FeedbackLogFormatter.sanitizeLogOutput(line, Int.MAX_VALUE)
    }

    /**
     * Entry point for flushing without holding the lock; createFeedbackBundle calls it directly,
     * and recordEvent calls it through a launched coroutine.
     */
    internal fun flushPendingEvents() {
        synchronized(lock) { flushPendingEventsLocked() }
    }

    /**
     * Caller must hold lock. Drains the whole queue into one chunk, appends it with a single
     * write, then checks the file size for trimming.
     */
    private fun flushPendingEventsLocked() {
        if (pendingEvents.isEmpty()) return
        runCatching {
            ensureDirectory(diagnosticsDir)
            val chunk =
                buildString {
                    while (pendingEvents.isNotEmpty()) {
                        append(pendingEvents.removeFirst())
                        append('\n')
                    }
                }
            recentEventsFile.appendText(chunk)
            trimRecentEventsLocked()
        }.onFailure { error ->
            Log.e(TAG, "Failed to persist diagnostics events", error)
        }
    }

    /**
     * Trims only past TRIM_TRIGGER_BYTES (393,216) and cuts the file down to at most 2,000 lines
     * and 262,144 bytes, so trimming happens once per large growth, not on every append. For 4,000
     * lines of 199 ASCII characters, each counts as 200 bytes: 1,310 lines make 262,000 bytes and
     * the 1,311th would exceed the limit, so the newest 1,310 are kept.
     */
    private fun trimRecentEventsLocked() {
        if (recentEventsFile.length() <= TRIM_TRIGGER_BYTES) return

        // Keep the newest lines that fit within the line and byte limits.
        val retainedLines = ArrayDeque<String>()
        var retainedBytes = 0
        for (line in recentEventsFile.readLines().asReversed()) {
            if (retainedLines.size >= MAX_EVENT_LINES) break

            // Counts the line's UTF-8 bytes plus one for the newline that the join below puts back.
            retainedBytes += line.toByteArray(Charsets.UTF_8).size + 1
            if (retainedBytes > MAX_EVENT_BYTES) break
            retainedLines.addFirst(line)
        }

        // The trailing newline means the next append starts on a fresh line; if even the newest
        // line exceeds the byte limit, the file becomes a single newline.
        val trimmed = retainedLines.joinToString(separator = "\n", postfix = "\n")
        // Writes a temp file and renames it over the log, so the log is replaced in one step; if
        // the rename fails, it writes directly and removes the temp file.
        val temp = File(diagnosticsDir, TRIM_TEMP_FILE)
        temp.writeText(trimmed)
        if (!temp.renameTo(recentEventsFile)) {
            recentEventsFile.writeText(trimmed)
            temp.delete()
        }
    }

    /**
     * Runs logcat once in dump mode (-d), optionally limited to one process id, keeping the last
     * maxLines lines (-t). It never throws: any failure becomes a CapturedText that names the
     * exception.
     */
    private fun captureLogcat(
        fileLabel: String,
        maxLines: Int,
        processId: Int?,
    ): CapturedText {
        val command = mutableListOf("logcat", "-d", "-v", "threadtime")
        processId?.let { command += "--pid=$it" }
        command += listOf("-t", maxLines.toString())

        return runCatching {
            val process =
                ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .start()
            // Read before waiting so large diagnostic logs cannot fill the pipe buffer and cause
            // a false timeout or leave logcat blocked on a full stdout stream.
            val output = process.inputStream.bufferedReader().use { it.readText() }
            // readText returns only at end of stream, so this mainly collects the exit; after
            // three seconds without exiting, the process is destroyed.
            val completed = process.waitFor(LOGCAT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            if (!completed) {
                process.destroyForcibly()
            }
            // The note's line count comes from the sanitized output, before the empty-output
            // message is substituted.
            val sanitized = FeedbackLogFormatter.sanitizeLogOutput(output, maxLines).trim()
            val content =
                sanitized.ifBlank {
                    "Logcat returned no app-readable lines."
                }
            CapturedText(
                name = fileLabel,
                content = content,
                note = "completed=$completed lines=${sanitized.lineSequence().count()}",
            )
        }.getOrElse { error ->
            CapturedText(
                name = fileLabel,
                content = "Logcat capture failed: ${error.javaClass.simpleName}",
                note = error.message ?: "unknown",
            )
        }
    }

    /**
     * One key=value per line, including memory and storage summaries, and the whole block is
     * sanitized before it goes into the bundle.
     */
    private fun buildMetadata(): String {
        val builder = StringBuilder()
        builder.appendLine("timestamp=${timestamp()}")
        builder.appendLine("timezone=${TimeZone.getDefault().id}")
        builder.appendLine("packageName=${context.packageName}")
        builder.appendLine("appVersion=0.6.0-alpha06")
        builder.appendLine("versionCode=58")
        builder.appendLine("buildType=release")
        builder.appendLine("manufacturer=${Build.MANUFACTURER}")
        builder.appendLine("model=${Build.MODEL}")
        builder.appendLine("device=${Build.DEVICE}")
        builder.appendLine("androidRelease=${Build.VERSION.RELEASE}")
        builder.appendLine("sdk=${Build.VERSION.SDK_INT}")
        builder.appendLine("abis=${Build.SUPPORTED_ABIS.joinToString()}")
        builder.appendLine(memorySummary())
        builder.appendLine(storageSummary())
        return FeedbackLogFormatter.sanitizeLogOutput(builder.toString(), Int.MAX_VALUE)
    }

    /**
     * Returns a placeholder if the system service is not an ActivityManager; otherwise reports
     * available and total memory and the low-memory flag.
     */
    private fun memorySummary(): String {
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                ?: return "memory=unavailable"
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        return "memoryAvailableBytes=${memoryInfo.availMem} " +
            "memoryTotalBytes=${memoryInfo.totalMem} lowMemory=${memoryInfo.lowMemory}"
    }

    /**
     * Reads free and total bytes for the data partition; any exception becomes
     * storage=unavailable.
     */
    private fun storageSummary(): String {
        return runCatching {
            val stat = StatFs(Environment.getDataDirectory().path)
            "storageAvailableBytes=${stat.availableBytes} storageTotalBytes=${stat.totalBytes}"
        }.getOrDefault("storage=unavailable")
    }

    /**
     * One line per capture, for example "logcat_current_pid.txt: completed=true lines=42".
     */
    private fun buildCaptureNotes(vararg captures: CapturedText): String =
        captures.joinToString(separator = "\n") { capture -> "${capture.name}: ${capture.note}" }

    /**
     * A missing or empty file yields the fallback text; existing content is sanitized again as it
     * is read.
     */
    private fun readOrUnavailable(file: File, fallback: String): String =
        if (file.exists() && file.length() > 0L) {
            FeedbackLogFormatter.sanitizeLogOutput(file.readText(), Int.MAX_VALUE)
        } else {
            fallback
        }

    /**
     * Turns any exception into a one-line placeholder, for example "Section report_metadata.txt
     * unavailable: SecurityException".
     */
    private fun safeSection(name: String, block: () -> String): String =
        runCatching { block() }
            .getOrElse { error -> "Section $name unavailable: ${error.javaClass.simpleName}" }

    /**
     * ZipOutputStream allows only one open entry at a time, so each entry is opened, written and
     * closed before the next.
     */
    private fun ZipOutputStream.writeTextEntry(name: String, content: String) {
        putNextEntry(ZipEntry(name))
        write(content.toByteArray())
        closeEntry()
    }

    private fun stackTraceToString(throwable: Throwable): String {
        val writer = StringWriter()
        throwable.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }

    private fun ensureDirectory(directory: File) {
        if (!directory.exists()) {
            directory.mkdirs()
        }
    }

    /**
     * A new formatter per call avoids sharing a SimpleDateFormat between threads; the output ends
     * in milliseconds and a UTC offset such as +02:00, or Z for zero offset.
     */
    private fun timestamp(): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(Date())

    /**
     * name labels the capture in the notes, content goes into the zip entry, and note holds the
     * completion and line count or the error message.
     */
    private data class CapturedText(
        val name: String,
        val content: String,
        val note: String,
    )

    companion object {
        private const val TAG = "AppDiagnostics"
        private const val LOGCAT_APP_SCOPE_LINE_LIMIT = 2_000
        private const val LOGCAT_PID_LINE_LIMIT = 1_000
        private const val LOGCAT_TIMEOUT_SECONDS = 3L
        // The kept event log stays within 262,144 bytes after a trim.
        internal const val MAX_EVENT_BYTES = 256 * 1024
        internal const val MAX_EVENT_LINES = 2_000
        // Trimming starts only above 393,216 bytes, leaving room to grow between trims.
        internal const val TRIM_TRIGGER_BYTES = 384 * 1024
        private const val TRIM_TEMP_FILE = "recent_events.tmp"

        // Bounds the in-memory queue when flushes fall behind.
        private const val MAX_PENDING_EVENTS = 256
        // Exit code used only when the crash handler had no earlier handler to pass to.
        private const val CRASH_EXIT_CODE = 10

        private const val NO_RECENT_EVENTS = "No recent app events were recorded."
        private const val NO_CRASH_CAPTURED = "No crash has been captured since diagnostics were enabled."
        private const val NO_CRASH_LOGCAT = "No crash-time logcat has been captured."
    }
}
