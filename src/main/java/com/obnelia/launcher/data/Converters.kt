/*
 * Room type converters that store each enum as its constant name and read it back. Every write
 * returns `value.name`, and every read calls `valueOf`, which is exact and case-sensitive. When
 * the stored string matches no constant, the read catches `IllegalArgumentException`, logs a
 * warning and returns a fixed fallback, so the query does not throw. Nullable pairs pass a null
 * column through without logging. Renaming an enum constant changes the stored string, so rows
 * written under the old name read back as the fallback.
 */
package com.obnelia.launcher.data

import android.util.Log
import androidx.room.TypeConverter
import com.obnelia.launcher.data.entities.AchievementType
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.data.entities.ExternalScanStatus
import com.obnelia.launcher.data.entities.ExternalSourceType
import com.obnelia.launcher.data.entities.LinkedVia
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.entities.RaSetDisplayMode
import com.obnelia.launcher.data.entities.RaSetType
import com.obnelia.launcher.data.entities.RaSetTypeConfidence
import com.obnelia.launcher.data.retroachievements.RaHighestAward

class Converters {
    @TypeConverter
    fun fromMediaType(value: MediaType): String = value.name

    @TypeConverter
    fun toMediaType(value: String): MediaType = try {
        MediaType.valueOf(value)
    } catch (e: IllegalArgumentException) {
        Log.w(TAG, "Unknown MediaType value: $value, defaulting to COVER")
        MediaType.COVER
    }

    @TypeConverter
    fun fromMediaSource(value: MediaSource): String = value.name

    @TypeConverter
    fun toMediaSource(value: String): MediaSource = try {
        MediaSource.valueOf(value)
    } catch (e: IllegalArgumentException) {
        Log.w(TAG, "Unknown MediaSource value: $value, defaulting to SCRAPED")
        MediaSource.SCRAPED
    }

    @TypeConverter
    fun fromExternalFrontendId(value: ExternalFrontendId): String = value.name

    @TypeConverter
    fun toExternalFrontendId(value: String): ExternalFrontendId = try {
        ExternalFrontendId.valueOf(value)
    } catch (e: IllegalArgumentException) {
        Log.w(TAG, "Unknown ExternalFrontendId value: $value, defaulting to ES_DE")
        ExternalFrontendId.ES_DE
    }

    @TypeConverter
    fun fromExternalSourceType(value: ExternalSourceType): String = value.name

    @TypeConverter
    fun toExternalSourceType(value: String): ExternalSourceType = try {
        ExternalSourceType.valueOf(value)
    } catch (e: IllegalArgumentException) {
        Log.w(TAG, "Unknown ExternalSourceType value: $value, defaulting to ROOT")
        ExternalSourceType.ROOT
    }

    @TypeConverter
    fun fromExternalScanStatus(value: ExternalScanStatus?): String? = value?.name

    @TypeConverter
    fun toExternalScanStatus(value: String?): ExternalScanStatus? = value?.let {
        try {
            ExternalScanStatus.valueOf(it)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Unknown ExternalScanStatus value: $value, defaulting to null")
            null
        }
    }

    @TypeConverter
    fun fromLinkedVia(value: LinkedVia): String = value.name

    @TypeConverter
    fun toLinkedVia(value: String): LinkedVia = try {
        LinkedVia.valueOf(value)
    } catch (e: IllegalArgumentException) {
        Log.w(TAG, "Unknown LinkedVia value: $value, defaulting to NONE")
        LinkedVia.NONE
    }

    // AchievementType persists as enum name string.
    @TypeConverter
    fun fromAchievementType(value: AchievementType): String = value.name

    /**
     * A warning is logged for every row read with an unknown name. A table with many such rows
     * produces a line per row each time it is queried.
     */
    @TypeConverter
    fun toAchievementType(value: String): AchievementType = try {
        AchievementType.valueOf(value)
    } catch (e: IllegalArgumentException) {
        Log.w(TAG, "Unknown AchievementType value: $value, defaulting to STANDARD");
        AchievementType.STANDARD
    }

    // RaHighestAward persists as enum name string, null-safe.
    @TypeConverter
    fun fromRaHighestAward(value: RaHighestAward?): String? = value?.name

    @TypeConverter
    fun toRaHighestAward(value: String?): RaHighestAward? = value?.let {
        try {
            RaHighestAward.valueOf(it)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Unknown RaHighestAward value: $value, defaulting to null")
            null
        }
    }

    // RaSetDisplayMode persists as enum name string, null-safe; unknown
    // strings fall back to BASE_ONLY.
    @TypeConverter
    fun fromRaSetDisplayMode(value: RaSetDisplayMode?): String? = value?.name

    @TypeConverter
    fun toRaSetDisplayMode(value: String?): RaSetDisplayMode? = value?.let {
        try {
            RaSetDisplayMode.valueOf(it)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Unknown RaSetDisplayMode value: $value, defaulting to BASE_ONLY")
            RaSetDisplayMode.BASE_ONLY
        }
    }

    // RaSetType persists as enum name string. NOT NULL — `RaSetType.UNKNOWN`
    // is the default for unknown strings.
    @TypeConverter
    fun fromRaSetType(value: RaSetType): String = value.name

    @TypeConverter
    fun toRaSetType(value: String): RaSetType = try {
        RaSetType.valueOf(value)
    } catch (e: IllegalArgumentException) {
        Log.w(TAG, "Unknown RaSetType value: $value, defaulting to UNKNOWN")
        RaSetType.UNKNOWN
    }

    // RaSetTypeConfidence persists as enum name string. NOT NULL —
    // `RaSetTypeConfidence.UNKNOWN` is the default for unknown strings.
    @TypeConverter
    fun fromRaSetTypeConfidence(value: RaSetTypeConfidence): String = value.name

    @TypeConverter
    fun toRaSetTypeConfidence(value: String): RaSetTypeConfidence = try {
        RaSetTypeConfidence.valueOf(value)
    } catch (e: IllegalArgumentException) {
        Log.w(TAG, "Unknown RaSetTypeConfidence value: $value, defaulting to UNKNOWN")
        RaSetTypeConfidence.UNKNOWN
    }

    companion object {
        /**
         * Every fallback warning uses this single tag, so filtering logcat on it shows each
         * unrecognised stored value for all the enums.
         */
        private const val TAG = "Converters"
    }
}
