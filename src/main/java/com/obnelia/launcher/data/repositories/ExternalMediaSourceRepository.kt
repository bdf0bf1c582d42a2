/*
 * Gives callers access to external media sources stored through ExternalMediaSourceDao, split into
 * one active root and per-platform overrides. Each method forwards to a single DAO call and fills
 * in the ExternalSourceType itself, so callers pick ROOT or PLATFORM_OVERRIDE only through
 * getByType. The observe methods return DAO Flows for live updates, while the suspend methods do
 * one-shot reads and writes. The class holds no state of its own beyond the DAO.
 */
package com.obnelia.launcher.data.repositories

import com.obnelia.launcher.data.dao.ExternalMediaSourceDao
import com.obnelia.launcher.data.entities.ExternalMediaSource
import com.obnelia.launcher.data.entities.ExternalScanStatus
import com.obnelia.launcher.data.entities.ExternalSourceType
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class ExternalMediaSourceRepository @Inject constructor(
    private val externalMediaSourceDao: ExternalMediaSourceDao,
) {
    /**
     * The element type is nullable, so collectors must handle the case where no root is active.
     */
    fun observeActiveRoot(): Flow<ExternalMediaSource?> =
        externalMediaSourceDao.observeActiveByType(ExternalSourceType.ROOT)

    fun observePlatformOverrides(): Flow<List<ExternalMediaSource>> =
        externalMediaSourceDao.observeByType(ExternalSourceType.PLATFORM_OVERRIDE)

    suspend fun getActiveRoot(): ExternalMediaSource? = externalMediaSourceDao.getActiveByType(ExternalSourceType.ROOT)

    suspend fun getPlatformOverrides(): List<ExternalMediaSource> =
        externalMediaSourceDao.getByType(ExternalSourceType.PLATFORM_OVERRIDE)

    /**
     * Passes PLATFORM_OVERRIDE with the platform id, the same pair clearPlatformOverride uses for
     * deletion.
     */
    suspend fun getPlatformOverride(platformId: String): ExternalMediaSource? =
        externalMediaSourceDao.getOverrideForPlatform(
            type = ExternalSourceType.PLATFORM_OVERRIDE,
            platformId = platformId,
        )

    suspend fun getById(id: String): ExternalMediaSource? = externalMediaSourceDao.getById(id)

    /**
     * This is the only getter where the caller chooses the source type.
     */
    suspend fun getByType(type: ExternalSourceType): List<ExternalMediaSource> = externalMediaSourceDao.getByType(type)

    /**
     * Uses the DAO's setActiveRoot rather than insert, unlike updateSource.
     */
    suspend fun setActiveRoot(source: ExternalMediaSource) {
        externalMediaSourceDao.setActiveRoot(source)
    }

    /**
     * Deletes by type alone, so no id is needed to clear the root.
     */
    suspend fun clearRoot() {
        externalMediaSourceDao.deleteByType(ExternalSourceType.ROOT)
    }

    suspend fun setPlatformOverride(source: ExternalMediaSource) {
        externalMediaSourceDao.setPlatformOverride(source)
    }

    suspend fun clearPlatformOverride(platformId: String) {
        externalMediaSourceDao.deleteByPlatform(
            type = ExternalSourceType.PLATFORM_OVERRIDE,
            platformId = platformId,
        )
    }

    /**
     * Only scan fields are passed, keyed by id; lastScanAt and summaryJson may be null, status may
     * not.
     */
    suspend fun updateScanState(
        id: String,
        lastScanAt: Long?,
        status: ExternalScanStatus,
        summaryJson: String?,
    ) {
        externalMediaSourceDao.updateScanState(
            id = id,
            lastScanAt = lastScanAt,
            status = status,
            summaryJson = summaryJson,
        )
    }

    /**
     * Writes the whole source through the DAO's insert, whereas updateScanState changes only the
     * scan fields.
     */
    suspend fun updateSource(source: ExternalMediaSource) {
        externalMediaSourceDao.insert(source)
    }
}
