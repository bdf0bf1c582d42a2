/*
 * Plans which board indices to warm around a browse anchor, using pure functions with no state of
 * their own; the caller keeps the last anchors and passes them back in. Every window comes from
 * bracket, which clamps it to 0..lastIndex: a primary window, a trailing scroll window used only
 * when it does not overlap the primary one, a travel window biased toward the direction of
 * movement, and a ring window. Pane indices are stride multiples ordered nearest first.
 * resolvePaneWarmPlan expands them into per-family requests, and resolveWarmRetainSpan merges all
 * of these into one span to keep. shouldAnnounceWindow, resolvePaneWarmStep and
 * resolveBrowseWarmScope decide whether each step does any work.
 */
package com.obnelia.launcher.ui.home.browse

import kotlin.math.abs
import kotlin.ranges.IntRange

internal const val PANE_SCREENSHOT_WARM_STEPS = 1

private const val PANE_WARM_STEPS = 2

internal const val OUTLINE_WARM_QUEUE_CAPACITY: Int = 64

/**
 * A negative scroll index means there is no scroll position. resolveTrailingScrollWindow then
 * returns null, and resolveBrowseAnchorIndex treats it as 0.
 */
internal const val NO_SCROLL_ANCHOR: Int = -1

/**
 * Takes the further of the two positions. For example, focused 3 with scroll -1 gives 3, and
 * focused 3 with scroll 8 gives 8.
 */
internal fun resolveBrowseAnchorIndex(focusedIndex: Int, scrollIndex: Int): Int =
    maxOf(focusedIndex, scrollIndex.coerceAtLeast(0))

internal fun resolveTrailingScrollWindow(
    primaryAnchor: Int,
    scrollIndex: Int,
    lastIndex: Int,
    spec: BrowsePrefetchWindowSpec,
): IntRange? {
    if (scrollIndex < 0 || lastIndex < 0) return null
    val primary = resolveBrowseWindow(primaryAnchor, lastIndex, spec)
    val scroll = resolveBrowseWindow(scrollIndex, lastIndex, spec)
    if (scroll.isEmpty() || primary.isEmpty()) return null
    // This is the closed-range overlap test. With primary 4..8, a scroll window of 9..13 is
    // returned, but 8..12 gives null because the primary window already warms the shared tiles.
    val overlaps = scroll.last >= primary.first && scroll.first <= primary.last
    return if (overlaps) null else scroll
}

/** A warm window around [anchorIndex], clamped to the board. */
internal fun resolveBrowseWindow(anchorIndex: Int, lastIndex: Int, spec: BrowsePrefetchWindowSpec): IntRange =
    bracket(anchorIndex, lastIndex, spec.behind, spec.ahead)

internal fun resolveBrowseTravelWindow(
    anchorIndex: Int,
    lastIndex: Int,
    directionSign: Int,
    spec: BrowsePrefetchWindowSpec,
): IntRange = when {
    // Positive movement warms only ahead of the anchor, negative only behind it, and zero warms
    // both sides.
    directionSign > 0 -> bracket(anchorIndex, lastIndex, behind = 0, ahead = spec.travelAhead)
    directionSign < 0 -> bracket(anchorIndex, lastIndex, behind = spec.travelAhead, ahead = 0)
    else -> bracket(anchorIndex, lastIndex, behind = spec.travelAhead, ahead = spec.travelAhead)
}

/**
 * Returns the sign of the movement; a missing or unchanged previous anchor counts as no movement.
 */
internal fun browseTravelDirection(lastAnchor: Int?, anchorIndex: Int): Int = when {
    lastAnchor == null -> 0
    anchorIndex == lastAnchor -> 0
    anchorIndex > lastAnchor -> 1
    else -> -1
}

internal fun resolveRingWarmWindow(anchorIndex: Int, lastIndex: Int, spec: BrowsePrefetchWindowSpec): IntRange =
    bracket(anchorIndex, lastIndex, spec.ringWarmBehind, spec.ringWarmAhead)

internal fun resolvePaneScreenshotWarmIndices(
    anchorIndex: Int,
    lastIndex: Int,
    spec: BrowsePrefetchWindowSpec,
    steps: Int = spec.paneScreenshotSteps,
): List<Int> {
    // With fewer than one step there are no screenshots, not even for the anchor, whereas
    // resolvePaneWarmIndices with zero steps still returns the anchor.
    if (steps < 1) return emptyList()
    return resolvePaneWarmIndices(anchorIndex, lastIndex, spec, steps)
}

/**
 * An override is clamped to 0..paneSteps, and a null override falls back to the spec default.
 */
internal fun resolvePaneScreenshotSteps(
    override: Int?,
    spec: BrowsePrefetchWindowSpec,
): Int = override?.coerceIn(0, spec.paneSteps) ?: spec.paneScreenshotSteps

/** The anchor plus stride multiples on both sides, nearest first, clamped to the board. */
internal fun resolvePaneWarmIndices(
    anchorIndex: Int,
    lastIndex: Int,
    spec: BrowsePrefetchWindowSpec,
    steps: Int = spec.paneSteps,
): List<Int> {
    if (lastIndex < 0) return emptyList()
    // An anchor outside the board is pulled onto its nearest edge first.
    val anchor = anchorIndex.coerceIn(0, lastIndex)
    val strides = spec.paneStrides.sorted()
    // The set drops offsets that several strides share, and the stable sort keeps +n before -n.
    // With strides [1, 5], one step, anchor 3 and last index 10, the offsets 0, 1, -1, 5, -5
    // become indices 3, 4, 2, 8, and -2 is filtered out.
    val offsets = buildSet {
        add(0)
        for (step in 1..steps) {
            for (stride in strides) {
                add(step * stride)
                add(-step * stride)
            }
        }
    }.sortedBy(::abs)
    return offsets
        .map { offset -> anchor + offset }
        .filter { index -> index in 0..lastIndex }
        .distinct()
}

internal fun resolvePaneWarmPlan(
    families: Collection<PaneWarmFamily>,
    wideIndices: List<Int>,
    centerpieceIndices: List<Int> = emptyList(),
): List<PaneWarmRequest> {
    if (families.isEmpty()) return emptyList()
    // Families follow enum declaration order whatever order the collection has, and duplicates
    // collapse.
    val ordered = PaneWarmFamily.entries.filter { it in families }
    // The allow set is built only when some family needs it.
    val centerpieceAllow = if (ordered.any { it.reach == PaneWarmReach.Centerpiece }) {
        centerpieceIndices.toHashSet()
    } else {
        emptySet()
    }
    return buildList {
        // Requests are grouped by index in the given order, with families in enum order inside
        // each index. Centerpiece families are added only at indices that also appear in
        // centerpieceIndices.
        wideIndices.forEach { index ->
            ordered.forEach { family ->
                val allowed = when (family.reach) {
                    PaneWarmReach.Wide -> true
                    PaneWarmReach.Centerpiece -> index in centerpieceAllow
                }
                if (allowed) add(PaneWarmRequest(index, family))
            }
        }
    }
}

internal fun resolveWarmRetainSpan(
    primary: IntRange,
    trailing: IntRange?,
    paneIndices: List<Int>,
): IntRange {
    // The sentinels let an empty primary range contribute nothing, and if every input is empty
    // then low > high. With primary 4..8, trailing 12..14 and panes [3, 20], the result is 3..20.
    var low = if (!primary.isEmpty()) primary.first else Int.MAX_VALUE
    var high = if (!primary.isEmpty()) primary.last else Int.MIN_VALUE
    if (trailing != null && !trailing.isEmpty()) {
        if (trailing.first < low) low = trailing.first
        if (trailing.last > high) high = trailing.last
    }
    paneIndices.forEach { index ->
        if (index < low) low = index
        if (index > high) high = index
    }
    return if (low > high) IntRange.EMPTY else low..high
}

private fun bracket(anchorIndex: Int, lastIndex: Int, behind: Int, ahead: Int): IntRange {
    if (lastIndex < 0) return IntRange.EMPTY
    // Both ends are clamped, so anchor 1 with behind 3, ahead 2 and last index 10 gives 0..3.
    val start = (anchorIndex - behind).coerceIn(0, lastIndex)
    val end = (anchorIndex + ahead).coerceIn(0, lastIndex)
    return start..end
}

internal fun resolveBrowseWarmScope(
    coversDue: Boolean,
    ringsDue: Boolean,
    travelling: Boolean,
): BrowseWarmScope = when {
    !coversDue && !ringsDue -> BrowseWarmScope.None
    // Travelling, or having only rings due, narrows the work to the ring slice.
    coversDue && !travelling -> BrowseWarmScope.FullWindow
    else -> BrowseWarmScope.RingSliceOnly
}

internal fun shouldAnnounceWindow(
    lastAnnouncedAnchor: Int?,
    anchorIndex: Int,
    rearmDistance: Int,
): Boolean = when (val lastAnchor = lastAnnouncedAnchor) {
    // The first call always announces. After that, the anchor must move at least rearmDistance
    // from the last announced anchor.
    null -> true
    else -> abs(anchorIndex - lastAnchor) >= rearmDistance
}

internal fun resolvePaneWarmStep(
    lastPaneAnchor: Int?,
    anchorIndex: Int,
    spec: BrowsePrefetchWindowSpec,
    warmsPane: Boolean,
    travelling: Boolean,
): PaneWarmStep {
    val rearmed = shouldAnnounceWindow(
        lastAnnouncedAnchor = lastPaneAnchor,
        anchorIndex = anchorIndex,
        rearmDistance = spec.paneRearmDistance,
    )
    val warms = warmsPane && shouldWarmPane(rearmed, travelling)
    // The pane anchor advances only when warming, so later distances are measured from the last
    // warmed anchor.
    return PaneWarmStep(
        warming = warms,
        paneAnchor = anchorIndex.takeIf { warms } ?: lastPaneAnchor,
    )
}

/** The anchor first, then the window's tiles alternated symmetrically. */
internal fun orderWindowNearestFirst(window: IntRange, anchorIndex: Int): List<Int> {
    if (window.isEmpty()) return emptyList()
    val ordered = ArrayList<Int>(window.count())
    if (anchorIndex in window) ordered += anchorIndex
    // The largest offset reaches the far edge of the window. Window 2..6 with anchor 3 yields 3,
    // 4, 2, 5, 6.
    val maxOffset = maxOf(anchorIndex - window.first, window.last - anchorIndex)
    for (offset in 1..maxOffset) {
        val up = anchorIndex + offset
        if (up in window) ordered += up
        val down = anchorIndex - offset
        if (down in window) ordered += down
    }
    if (ordered.size != window.count()) window.forEach { if (it !in ordered) ordered += it }
    return ordered
}

internal fun shouldWarmPane(paneDue: Boolean, travelling: Boolean): Boolean = paneDue && !travelling
