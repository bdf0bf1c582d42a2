/*
 * Wires database access into Hilt: one PlatformDatabase per application component, built from the
 * application context, plus a provider for each DAO that reads it off that database. The DAO
 * providers carry no scope, so Dagger calls the accessor again on every injection. All of them
 * draw from the same singleton database object. Adding a DAO takes both an accessor on
 * PlatformDatabase and a matching provider here.
 */
package com.obnelia.launcher.di

import android.content.Context
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.dao.AndroidAppOverrideDao
import com.obnelia.launcher.data.dao.ExternalMediaSourceDao
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.dao.PlatformDao
import com.obnelia.launcher.data.dao.PlatformEmulatorDao
import com.obnelia.launcher.data.dao.PlatformViewConfigDao
import com.obnelia.launcher.data.dao.RetroAchievementsDao
import com.obnelia.launcher.data.dao.RomDao
import com.obnelia.launcher.data.dao.RomFolderDao
import com.obnelia.launcher.data.dao.ThemeDao
import com.obnelia.launcher.data.dao.UserPlayerDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /**
     * Singleton, so all consumers share one database object. The application context keeps it from
     * being tied to any activity's lifetime.
     */
    @Provides
    @Singleton
    fun providePlatformDatabase(
        @ApplicationContext context: Context
    ): PlatformDatabase {
        return PlatformDatabase.getDatabase(context)
    }

    /**
     * Unscoped: each injection calls platformDao() again. Whether the same object comes back
     * depends on PlatformDatabase.
     */
    @Provides
    fun providePlatformDao(database: PlatformDatabase): PlatformDao {
        return database.platformDao()
    }

    @Provides
    fun providePlatformEmulatorDao(database: PlatformDatabase): PlatformEmulatorDao {
        return database.platformEmulatorDao()
    }

    @Provides
    fun provideRomFolderDao(database: PlatformDatabase): RomFolderDao {
        return database.romFolderDao()
    }

    @Provides
    fun provideRomDao(database: PlatformDatabase): RomDao {
        return database.romDao()
    }

    @Provides
    fun provideAndroidAppOverrideDao(database: PlatformDatabase): AndroidAppOverrideDao {
        return database.androidAppOverrideDao()
    }

    @Provides
    fun provideGameMediaDao(database: PlatformDatabase): GameMediaDao {
        return database.gameMediaDao()
    }

    @Provides
    fun provideExternalMediaSourceDao(database: PlatformDatabase): ExternalMediaSourceDao {
        return database.externalMediaSourceDao()
    }

    @Provides
    fun providePlatformViewConfigDao(database: PlatformDatabase): PlatformViewConfigDao {
        return database.platformViewConfigDao()
    }

    @Provides
    fun provideUserPlayerDao(database: PlatformDatabase): UserPlayerDao {
        return database.userPlayerDao()
    }

    @Provides
    fun provideRetroAchievementsDao(database: PlatformDatabase): RetroAchievementsDao {
        return database.retroAchievementsDao()
    }

    /**
     * Same pattern as the other DAO providers: it reads from the shared database and has no scope
     * of its own.
     */
    @Provides
    fun provideThemeDao(database: PlatformDatabase): ThemeDao {
        return database.themeDao()
    }
}
