/*
 * Suspending callback that forwards both arguments to homeViewModel.fetchRandomGameNames, reading
 * that view model from the activity on each call.
 */
package com.obnelia.launcher

class FetchRandomGameNamesLambda(
    private val activity: SecondaryDisplayActivity,
) : suspend (String, Int) -> List<String?> {
    override suspend fun invoke(p1: String, p2: Int) = activity.homeViewModel.fetchRandomGameNames(p1, p2)
}
