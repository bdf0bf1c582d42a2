/*
 * Stores per-surface slide layout overrides as JSON files in the app's external files directory
 * and reads them back as a status: none, rejected with a reason, or an active document. Each read
 * goes through that surface's read cache. A save writes through a scratch file and a rename, then
 * drops that surface's cache and bumps its Compose revision counter. Lifecycles registered with
 * the store invalidate every cache when they pause. The suspend functions that take a Context
 * resolve the directory on the IO dispatcher and hand off to the blocking internal functions that
 * take a directory.
 */
package com.obnelia.launcher.ui.home.slidelayout

import android.content.Context
import android.util.Log
import androidx.compose.runtime.mutableIntStateOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.obnelia.launcher.ui.home.PlatformCardForeground
import com.obnelia.launcher.ui.home.WallPlatformForeground
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SlideLayoutStore {

    private const val TAG = "SlideLayoutStore"

    /**
     * Suffix of the scratch file a save writes before renaming it into place.
     */
    private const val SCRATCH_SUFFIX = ".tmp"

    /**
     * Holds one cache per SlideSurface entry, built up front, so getValue cannot miss for any
     * surface.
     */
    private val readCaches: Map<SlideSurface, SlideLayoutReadCache> =
        SlideSurface.entries.associateWith { SlideLayoutReadCache() }

    // Lifecycles whose pause already drops the read caches.
    private val observedLifecycles: MutableSet<Lifecycle> = mutableSetOf()

    /**
     * Bumped on every save that changes a surface's override file.
     */
    private val revisions = SlideSurface.entries.associateWith { mutableIntStateOf(0) }

    /**
     * Returns whatever the surface's cache currently holds without touching disk.
     */
    internal fun cachedStatus(surface: SlideSurface): SlideLayoutOverrideStatus? =
        readCaches.getValue(surface).snapshot()

    internal fun invalidateRead(surface: SlideSurface) {
        readCaches.getValue(surface).invalidate()
    }

    internal fun observeCacheLifecycle(lifecycle: Lifecycle) {
        // Set.add returns false for a lifecycle already present, so repeated calls never attach a
        // second observer.
        if (!observedLifecycles.add(lifecycle)) return
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_PAUSE) {
                    // A pause on any registered lifecycle invalidates the caches of all surfaces,
                    // not just one.
                    for (cache in readCaches.values) cache.invalidate()
                }
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // Removing a destroyed lifecycle from the set and dropping its observer keeps
                    // the set from holding lifecycles that are finished.
                    observedLifecycles.remove(lifecycle)
                    lifecycle.removeObserver(this)
                }
            }
        })
    }

    /**
     * Reading intValue of a mutableIntStateOf during composition subscribes the caller, so a save
     * that changes the file makes the reader recompose.
     */
    internal fun revision(surface: SlideSurface): Int = revisions.getValue(surface).intValue

    /**
     * Both None and Rejected collapse to null here, so callers that need the rejection reason must
     * use overrideStatus.
     */
    suspend fun loadOverride(context: Context, surface: SlideSurface): SlideCanvasDocument? =
        (overrideStatus(context, surface) as? SlideLayoutOverrideStatus.Active)?.document

    internal fun loadOverrideIn(directory: File, surface: SlideSurface): SlideCanvasDocument? =
        (overrideStatusIn(directory, surface) as? SlideLayoutOverrideStatus.Active)?.document

    /**
     * Reads the surface's override status through its read cache, on [Dispatchers.IO].
     */
    suspend fun overrideStatus(context: Context, surface: SlideSurface): SlideLayoutOverrideStatus =
        withContext(Dispatchers.IO) {
            readCaches.getValue(surface).read {
                // getExternalFilesDir returns null when external storage is unavailable, and the
                // read block then yields None.
                val dirFile = context.getExternalFilesDir(null) ?: return@read SlideLayoutOverrideStatus.None
                overrideStatusIn(dirFile, surface)
            }
        }

    internal fun overrideStatusIn(directory: File, surface: SlideSurface): SlideLayoutOverrideStatus {
        val file = File(directory, surface.overrideFileName)
        // A missing path, or a directory at that path, counts as no override rather than a
        // rejection.
        if (!file.isFile) return SlideLayoutOverrideStatus.None

        val text = try {
            file.readText()
        } catch (error: Throwable) {
            Log.w(TAG, "could not read ${file.name}", error)
            return rejected(file.name, "the file could not be read")
        }

        return when (val parsed = SlideLayoutJson.fromJson(text)) {
            is SlideLayoutParseResult.Invalid ->
                rejected(file.name, parsed.reason)
            is SlideLayoutParseResult.IncompatibleSchema ->
                rejected(file.name, "declares schema ${parsed.declared}, this build supports ${parsed.supported}")
            is SlideLayoutParseResult.Success -> {
                val catalog = surface.catalog
                // The catalog check runs before validation, so a document from another catalog is
                // rejected without its issues being validated or logged.
                if (!catalog.accepts(parsed.document)) {
                    rejected(file.name, "contains elements from a different content catalog")
                } else {
                    validated(parsed.document, file.name, parsed.issues)
                }
            }
        }
    }

    /**
     * Writes the built-in reference layouts to the external files directory,
     * replacing any that are missing or do not declare the current schema.
     * Main-safe: all file IO runs on [Dispatchers.IO].
     */
    suspend fun writeReferenceLayoutIfMissing(context: Context) = withContext(Dispatchers.IO) {
        val dirFile = context.getExternalFilesDir(null) ?: return@withContext
        writeReferenceLayoutIn(dirFile)
    }

    internal fun writeReferenceLayoutIn(directory: File) {
        writeReferenceIfStale(
            File(directory, SlideSurface.Primary.referenceFileName),
            SlideCanvasDefaults.reference(PlatformCardForeground.Logo),
        )
        writeReferenceIfStale(
            File(directory, SlideSurface.Wall.referenceFileName),
            SlideCanvasDefaults.reference(WallPlatformForeground.Logo),
        )
        writeReferenceIfStale(
            File(directory, SlideSurface.WallGame.referenceFileName),
            WallGameCanvasDefaults.document(),
        )
    }

    /**
     * Saves the surface's edited document, or deletes the override file when
     * [document] is null. Main-safe: all file IO runs on [Dispatchers.IO].
     */
    suspend fun saveOverride(context: Context, surface: SlideSurface, document: SlideCanvasDocument?): Boolean =
        withContext(Dispatchers.IO) {
            val dirFile = context.getExternalFilesDir(null) ?: return@withContext false
            saveOverrideIn(dirFile, surface, document)
        }

    internal fun saveOverrideIn(directory: File, surface: SlideSurface, document: SlideCanvasDocument?): Boolean {
        val file = File(directory, surface.overrideFileName)
        val result = if (document != null) {
            writtenAtomically(file, SlideLayoutJson.toJson(document))
        } else {
            deleted(file)
        }
        // Only Changed invalidates the cache and bumps the revision. For example, saving null when
        // no override file exists gives Unchanged, returns true, and leaves the revision at its
        // old value.
        if (result == FileWrite.Changed) {
            invalidateRead(surface)
            // The revision is bumped on every successful write, even when the new text matches the
            // old file, because writtenAtomically reports Changed for any success.
            revisions.getValue(surface).intValue++
        }
        return result != FileWrite.Failed
    }

    private fun validated(
        document: SlideCanvasDocument,
        fileName: String,
        parseIssues: List<SlideCanvasIssue>,
    ): SlideLayoutOverrideStatus {
        // Parse issues come before validator issues, so when both hold errors, the first reported
        // message is a parse error.
        val allIssues = parseIssues + SlideCanvasValidator.validate(document)

        allIssues.filter { it.severity == SlideCanvasIssue.Severity.Warning }.forEach {
            Log.w(TAG, "$fileName: ${it.code} — ${it.message}")
        }

        val errors = allIssues.filter { it.severity == SlideCanvasIssue.Severity.Error }
        // Warnings are only logged and never stop the document from becoming Active.
        if (errors.isEmpty()) return SlideLayoutOverrideStatus.Active(document)

        errors.forEach { Log.e(TAG, "$fileName rejected: ${it.code} — ${it.message}") }
        // Every error is logged, but only the first error's message is carried in Rejected.
        return SlideLayoutOverrideStatus.Rejected(errors.first().message)
    }

    private fun rejected(fileName: String, reason: String): SlideLayoutOverrideStatus {
        Log.w(TAG, "ignoring $fileName: $reason")
        return SlideLayoutOverrideStatus.Rejected(reason)
    }

    /**
     * Writes through a scratch file that is then renamed into place, so an
     * interrupted save never leaves a torn file behind.
     *
     * Blocking file IO.
     */
    private fun writtenAtomically(file: File, text: String): FileWrite {
        // The scratch file sits in the same directory as the target, for example the override file
        // name followed by .tmp, so the rename stays within one directory.
        val scratch = File(file.parentFile, file.name + SCRATCH_SUFFIX)
        return runCatching {
            scratch.writeText(text)
            // renameTo cannot replace an existing file on every platform, so
            // delete the target and retry once.
            if (!scratch.renameTo(file)) {
                file.delete()
                check(scratch.renameTo(file)) { "could not rename ${scratch.name}" }
            }
        }.onFailure { error ->
            Log.w(TAG, "could not save ${file.name}", error)
        }.also {
            // After a failure the scratch file is deleted if possible, and a failure of that
            // delete is ignored.
            if (it.isFailure) runCatching { scratch.delete() }
        }.fold(
            onSuccess = { FileWrite.Changed },
            onFailure = { FileWrite.Failed },
        )
    }

    private fun deleted(file: File): FileWrite = when {
        // Deleting a file that does not exist is Unchanged rather than a failure, so
        // saveOverrideIn still returns true.
        !file.exists() -> FileWrite.Unchanged
        file.delete() -> FileWrite.Changed
        else -> {
            Log.w(TAG, "could not delete ${file.name}")
            FileWrite.Failed
        }
    }

    /**
     * Changed triggers cache invalidation and a revision bump; Unchanged and Changed both count as
     * success, and only Failed makes a save return false.
     */
    private enum class FileWrite { Changed, Unchanged, Failed }

    private fun writeReferenceIfStale(file: File, document: SlideCanvasDocument) {
        // An existing file at the current schema is kept even if its content differs from the
        // built-in document. The result of the write is ignored, so a failed reference write goes
        // unreported to the caller.
        if (file.exists() && isCurrentSchema(file)) return
        writtenAtomically(file, SlideLayoutJson.toJson(document))
    }

    private fun isCurrentSchema(file: File): Boolean {
        // An unreadable file counts as stale, so the reference is written over it.
        val text = runCatching { file.readText() }.getOrNull() ?: return false
        // Schema version the reference files are written with.
        return SlideLayoutJson.declaredSchema(text) == 4
    }

    /**
     * Builds the same path that overrideStatusIn reads and saveOverrideIn writes.
     */
    internal fun overrideFileIn(directory: File, surface: SlideSurface): File =
        File(directory, surface.overrideFileName)
}
