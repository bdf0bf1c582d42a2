/*
 * Sets up the launcher process at startup. It registers visibility tracking and pulls diagnostics,
 * the initializer and the application scope from the Hilt graph. Several stores and caches are
 * then started on that shared scope. Finally it installs a process-wide Coil image loader with
 * capped network, fetch and decode concurrency and bounded memory and disk caches. On strong
 * trim-memory signals it drops the mask bitmap cache.
 */
package com.obnelia.launcher

import android.app.Application
import android.content.ComponentCallbacks2
import android.net.Uri
import android.os.Build

import coil.Coil
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.decode.SvgDecoder
import coil.decode.VideoFrameDecoder
import coil.disk.DiskCache
import coil.memory.MemoryCache

import com.obnelia.launcher.di.AppInitializer
import com.obnelia.launcher.diagnostics.AppDiagnostics
import com.obnelia.launcher.managers.AppVisibilityTracker
import com.obnelia.launcher.ui.home.ArtworkMetadataStore
import com.obnelia.launcher.ui.home.OutlineRingDiskCache
import com.obnelia.launcher.ui.home.OutlineRingPrefetcher
import com.obnelia.launcher.ui.home.clearMaskBitmapCache
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutStore
import com.obnelia.launcher.ui.image.CoilDecodeParallelism
import com.obnelia.launcher.ui.image.ContentUriFetcher

import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.android.HiltAndroidApp
import dagger.hilt.components.SingletonComponent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import okhttp3.Dispatcher
import okhttp3.OkHttpClient

@HiltAndroidApp(Application::class)
class ObneLiaApp : Hilt_ObneLiaApp() {
    /**
     * Lets onCreate fetch these bindings from the singleton component through EntryPoints.get.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface AppInitializerEntryPoint {
        fun appInitializer(): AppInitializer
        fun appDiagnostics(): AppDiagnostics
        fun applicationScope(): CoroutineScope
    }

    override fun onCreate() {
        super.onCreate()
        AppVisibilityTracker.register(this)
        val entryPoint = EntryPoints.get(this, AppInitializerEntryPoint::class.java)
        // Diagnostics start before the app initializer and the later cache and store setup.
        entryPoint.appDiagnostics().initialize()
        entryPoint.appInitializer().initialize()
        OutlineRingPrefetcher.initialize(entryPoint.applicationScope(), this)
        ArtworkMetadataStore.initialize(entryPoint.applicationScope(), this)
        OutlineRingDiskCache.initialize(entryPoint.applicationScope(), this)
        // The reference layout is written on the application scope, so onCreate does not wait for
        // it.
        entryPoint.applicationScope().launch {
            SlideLayoutStore.writeReferenceLayoutIfMissing(this@ObneLiaApp)
        }

        val okHttpClient = OkHttpClient.Builder()
            .dispatcher(
                Dispatcher().apply {
                    // Caps concurrent network calls at 24 in all and 12 per host, so one host can
                    // fill at most half the slots.
                    maxRequests = 24
                    maxRequestsPerHost = 12
                },
            )
            .build()

        // Bounded fetch/decode dispatchers keep image work from flooding the app.
        Coil.setImageLoader(
            ImageLoader.Builder(this)
                .components {
                    add(ContentUriFetcher.Factory(), Uri::class.java)
                    add(SvgDecoder.Factory())
                    // ImageDecoder needs API 28 (P), so older devices fall back to GifDecoder for
                    // animated images.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        add(ImageDecoderDecoder.Factory())
                    } else {
                        add(GifDecoder.Factory())
                    }
                    add(VideoFrameDecoder.Factory())
                }
                .okHttpClient(okHttpClient)
                .fetcherDispatcher(CoilDecodeParallelism.fetcher)
                .decoderDispatcher(CoilDecodeParallelism.decoder)
                .respectCacheHeaders(false)
                .memoryCache {
                    // maxSizePercent(0.4) lets the memory cache use 40 percent of the memory Coil
                    // treats as available to the app.
                    MemoryCache.Builder(this)
                        .maxSizePercent(0.4)
                        .build()
                }
                .diskCache {
                    // 100L * 1024L * 1024L is 104,857,600 bytes (100 MiB), stored under
                    // cacheDir/image_cache.
                    DiskCache.Builder()
                        .directory(cacheDir.resolve("image_cache"))
                        .maxSizeBytes(100L * 1024L * 1024L)
                        .build()
                }
                .build(),
        )
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Higher trim levels mean more pressure, so the cache is cleared at the background level
        // and above.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            clearMaskBitmapCache()
        }
    }
}
