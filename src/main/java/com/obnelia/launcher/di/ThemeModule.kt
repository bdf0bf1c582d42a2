/*
 * Binds each theme-related interface to one concrete class for the whole application, so consumers
 * ask for the interface and Dagger supplies the listed implementation. Because the module is
 * abstract, it can only hold @Binds methods, and the one value it provides directly sits in its
 * companion object.
 */
package com.obnelia.launcher.di

import com.obnelia.launcher.data.themes.AppCustomFontCache
import com.obnelia.launcher.data.themes.ContentResolverExportAssetReader
import com.obnelia.launcher.data.themes.CustomFontCache
import com.obnelia.launcher.data.themes.ExportAssetReader
import com.obnelia.launcher.data.themes.FileResolvedManifestCache
import com.obnelia.launcher.data.themes.FileThemeCatalogCacheStore
import com.obnelia.launcher.data.themes.FileThemeSettingsUndoStore
import com.obnelia.launcher.data.themes.HttpThemeCatalogSource
import com.obnelia.launcher.data.themes.HttpThemeDownloader
import com.obnelia.launcher.data.themes.ResolvedManifestCache
import com.obnelia.launcher.data.themes.SafThemeFileStore
import com.obnelia.launcher.data.themes.SlideLayoutThemeCanvasStore
import com.obnelia.launcher.data.themes.ThemeCanvasStore
import com.obnelia.launcher.data.themes.ThemeCatalogCacheStore
import com.obnelia.launcher.data.themes.ThemeCatalogSource
import com.obnelia.launcher.data.themes.ThemeDownloader
import com.obnelia.launcher.data.themes.ThemeFileStore
import com.obnelia.launcher.data.themes.ThemeSettingsUndoStore

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class ThemeModule {

    @Binds
    @Singleton
    abstract fun bindExportAssetReader(
        impl: ContentResolverExportAssetReader
    ): ExportAssetReader

    @Binds
    @Singleton
    abstract fun bindCustomFontCache(
        impl: AppCustomFontCache
    ): CustomFontCache

    @Binds
    @Singleton
    abstract fun bindThemeFileStore(
        impl: SafThemeFileStore
    ): ThemeFileStore

    @Binds
    @Singleton
    abstract fun bindResolvedManifestCache(
        impl: FileResolvedManifestCache
    ): ResolvedManifestCache

    @Binds
    @Singleton
    abstract fun bindThemeCanvasStore(
        impl: SlideLayoutThemeCanvasStore
    ): ThemeCanvasStore

    @Binds
    @Singleton
    abstract fun bindThemeSettingsUndoStore(
        impl: FileThemeSettingsUndoStore
    ): ThemeSettingsUndoStore

    @Binds
    @Singleton
    abstract fun bindThemeCatalogSource(
        impl: HttpThemeCatalogSource
    ): ThemeCatalogSource

    @Binds
    @Singleton
    abstract fun bindThemeCatalogCacheStore(
        impl: FileThemeCatalogCacheStore
    ): ThemeCatalogCacheStore

    @Binds
    @Singleton
    abstract fun bindThemeDownloader(
        impl: HttpThemeDownloader
    ): ThemeDownloader

    companion object {
        /**
         * Unscoped and unqualified, so every plain String injection in the graph receives this
         * value, and a second unqualified String provider would make Dagger fail.
         */
        @Provides
        fun provideAppVersionName(): String = "0.6.0-alpha06"
    }
}
