/*
 * Returns up to count randomly chosen game titles for one platform. Titles are read through the
 * view model's platform games loader with the user's collection ids. Recently played lists are
 * read whole, and other kinds through a random window.
 */
package com.obnelia.launcher.ui.home.viewmodels

/**
 * Fetch a randomized sample of game titles scoped to the given platform.
 */
internal class HomeViewModelFetchRandomGameNames2(val count: Int, val viewModel: HomeViewModel, val platformId: String) {
    suspend operator fun invoke(): List<String> {
        if (count <= 0) return emptyList()

        val collectionIds = viewModel.collectionController.userCollectionIds
        val context = viewModel.platformLoadingController.platformGamesLoader.context(platformId, collectionIds)
        val totalCount = viewModel.platformLoadingController.platformGamesLoader.getTotalCount(context)

        if (totalCount == 0) return emptyList()

        val names =
            when (context.kind) {
                PlatformGamesLoader.PlatformKind.RecentlyPlayed -> {
                    val tiles =
                        viewModel.platformLoadingController.platformGamesLoader.getTiles(
                            context,
                            totalCount,
                            0
                        )
                    tiles.map { it.title }
                }
                else -> {
                    // The window is at least 40 or three times count, capped by the total; for
                    // example, count 20 with total 500 gives 60, and total 30 gives 30.
                    val window = kotlin.math.min(totalCount, kotlin.math.max(count * 3, 40))
                    val maxOffset = (totalCount - window).coerceAtLeast(0)
                    // With total 500 and window 60, the start is uniform in 0..440, so the window
                    // never runs past the end.
                    val startIndex = if (maxOffset == 0) 0 else kotlin.random.Random.nextInt(0, maxOffset + 1)
                    val tiles =
                        viewModel.platformLoadingController.platformGamesLoader.getTiles(
                            context,
                            window,
                            startIndex
                        )
                    tiles.map { it.title }.filter { it.isNotBlank() }
                }
            }

        // Fewer than count titles come back when fewer were loaded.
        return names.shuffled().take(count)
    }

}
