/*
 * Downloads and saves one game's extended media: screenshots, fanart, logos and videos each get
 * their own async job on the caller's scope, run through the use case's scraping repository with
 * the same platform and ROM ids. The top-level function wraps three of the lists in Ref holders
 * and hands everything to ExtendedMediaDownloadJobs, whose run starts every job before awaiting
 * any, so the downloads overlap. A failed download is swallowed, while cancellation still
 * propagates.
 */
package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.scraping.provider.FanartMedia
import com.obnelia.launcher.data.scraping.provider.LogoMedia
import com.obnelia.launcher.data.scraping.provider.ScreenshotMedia
import com.obnelia.launcher.data.scraping.provider.VideoMedia
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Saves the collected extended media of one game: starts the downloads on this scope and waits
 * for them.
 */
internal suspend fun CoroutineScope.saveExtendedMedia(
    screenshots: List<ScreenshotMedia>,
    fanart: List<FanartMedia>,
    logos: List<LogoMedia>,
    videos: List<VideoMedia>,
    useCase: ScrapeGameUseCase,
    platformId: String,
    romId: String,
): Any? = ExtendedMediaDownloadJobs(
    useCase,
    Ref.ObjectRef<List<ScreenshotMedia>>().also { it.element = screenshots },
    fanart,
    Ref.ObjectRef<List<LogoMedia>>().also { it.element = logos },
    Ref.ObjectRef<List<VideoMedia>>().also { it.element = videos },
    platformId,
    romId,
).run(this)

/** Lance les téléchargements parallèles des médias étendus sur le scope donné et les attend. */
internal class ExtendedMediaDownloadJobs(
    private val useCase: ScrapeGameUseCase,
    private val screenshots: Ref.ObjectRef<List<ScreenshotMedia>>,
    private val fanart: List<FanartMedia>,
    private val logos: Ref.ObjectRef<List<LogoMedia>>,
    private val videos: Ref.ObjectRef<List<VideoMedia>>,
    private val platformId: String,
    private val romId: String,
) {
    // Les erreurs d'un téléchargement sont ignorées, seule l'annulation est propagée.
    suspend fun run(scope: CoroutineScope): Any? {
        // An empty list starts no job, and its await below is then skipped. For example, no
        // screenshots with three logos starts only the logo job.
        val screenshotsJob = screenshots.element.takeIf { it.isNotEmpty() }?.let {
            scope.async {
                try {
                    useCase.scrapingRepository.downloadAndSaveScreenshots(screenshots.element, platformId, romId)
                } catch (e: Exception) {
                    // Rethrowing keeps cancellation of the scope working. Any other failure makes
                    // this job's result Unit instead of failing the async, so the sibling
                    // downloads are not cancelled.
                    if (e is CancellationException) throw e
                    Unit
                }
            }
        }
        val fanartJob = fanart.takeIf { it.isNotEmpty() }?.let {
            scope.async {
                try {
                    useCase.scrapingRepository.downloadAndSaveFanart(fanart, platformId, romId)
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    Unit
                }
            }
        }
        val logosJob = logos.element.takeIf { it.isNotEmpty() }?.let {
            scope.async {
                try {
                    useCase.scrapingRepository.downloadAndSaveLogos(logos.element, platformId, romId)
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    Unit
                }
            }
        }
        val videosJob = videos.element.takeIf { it.isNotEmpty() }?.let {
            scope.async {
                try {
                    useCase.scrapingRepository.downloadAndSaveVideos(videos.element, platformId, romId)
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    Unit
                }
            }
        }

        // Awaiting only after all jobs are launched lets the downloads run at the same time. The
        // await order only decides when run resumes.
        screenshotsJob?.await()
        fanartJob?.await()
        logosJob?.await()
        // The result is the video job's value, Unit if that download failed, or null when there
        // were no videos.
        return videosJob?.await()
    }
}
