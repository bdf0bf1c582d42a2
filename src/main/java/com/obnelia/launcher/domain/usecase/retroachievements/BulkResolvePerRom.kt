/*
 * Resolves RetroAchievements links for many ROMs in parallel, one IO coroutine per ROM, with
 * concurrency capped by the use case's permit semaphore. Each task reads the ROM's platform,
 * stored link and compatible-set rows, then resolves and reports whether a write is needed.
 * Results come back in needsResolve order through awaitAll.
 */
package com.obnelia.launcher.domain.usecase.retroachievements

import android.util.Log
import com.obnelia.launcher.data.entities.RaCompatibleSetEntry
import com.obnelia.launcher.data.entities.RaLinkEntry
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.withPermit

/**
 * The per-ROM leg of [PrefetchPlatformRaDataUseCase]'s bulkResolveUnlinkedRoms — fans out one
 * `async` task on `Dispatchers.IO` per ROM in [needsResolve], bounded by
 * `prefetchUseCase.resolvePermits`. Each task reports whether it produced a link worth writing.
 */
private class BulkResolvePerRom(
    private val needsResolve: List<String>,
    private val prefetchUseCase: PrefetchPlatformRaDataUseCase,
    private val romPlatformIds: Map<String, String>,
    private val existingByRomId: Map<String, RaLinkEntry>,
    private val compatibleRowsByRomPlatform: Map<Pair<String, String>, List<RaCompatibleSetEntry>>,
) : suspend (CoroutineScope) -> List<Boolean> {
    override suspend fun invoke(receiver: CoroutineScope): List<Boolean> = needsResolve.map { romId ->
        receiver.async(Dispatchers.IO) {
            prefetchUseCase.resolvePermits.withPermit {
                // Sits outside the try, so a ROM id with no platform entry throws and fails the
                // whole awaitAll. Every id in needsResolve must be present in romPlatformIds.
                val platformId = romPlatformIds.getValue(romId)
                val previous = existingByRomId[romId]
                try {
                    val compatibleRows = compatibleRowsByRomPlatform[romId to platformId].orEmpty()
                    // Computed before resolving, from the stored link and its compatible-set rows.
                    val needsForceResolve = prefetchUseCase.needsCompatibleSetBackfill(previous, compatibleRows)
                    val resolved = prefetchUseCase.resolveRaGame(romId, platformId, false, false).getOrNull()
                    // Writing is needed if the resolved link differs from the stored one, or if
                    // the backfill check forced it. A null result is never written.
                    resolved != null && (!prefetchUseCase.sameLink(previous, resolved) || needsForceResolve)
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so it is not logged and counted as a failed
                    // resolve.
                    throw e
                } catch (e: Exception) {
                    Log.w("PrefetchPlatformRaData", "Bulk resolve failed for rom=$romId platform=$platformId", e)
                    // A failed ROM only yields false and does not cancel its siblings.
                    false
                }
            }
        }
    }.awaitAll()
}
