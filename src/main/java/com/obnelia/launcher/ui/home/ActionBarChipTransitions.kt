package com.obnelia.launcher.ui.home

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * Prefix of the slot key used when a chip's [GamepadAction.key] is empty. A caller's explicit key of
 * the same shape is treated as the same slot.
 */
private const val UNKEYED_SLOT_PREFIX = "slot#"

/**
 * Merges the new keys with the previous order so removed keys keep their old place. For example,
 * previous [a, b, c] and next [a, c, d] give [a, b, c, d], with b kept between a and c.
 */
internal fun mergeActionBarSlotKeys(previous: List<String>, next: List<String>): List<String> {
    if (previous.isEmpty()) return next.toList()
    if (previous == next) return previous.toList()
    val nextSet = next.toHashSet()
    val merged = ArrayList<String>(previous.size + next.size)
    var previousIndex = 0
    for (nextKey in next) {
        // Stops at a previous key that is still present, so a reordered key is added only once, at
        // its new position.
        while (previousIndex < previous.size && previous[previousIndex] != nextKey && previous[previousIndex] !in nextSet) {
            merged.add(previous[previousIndex])
            previousIndex += 1
        }
        if (previousIndex < previous.size && previous[previousIndex] == nextKey) previousIndex += 1
        merged.add(nextKey)
    }
    while (previousIndex < previous.size) {
        val key = previous[previousIndex]
        if (key !in nextSet) merged.add(key)
        previousIndex += 1
    }
    return merged
}

/**
 * Horizontal row of identity-keyed chips with [AnimatedVisibility] enter/exit. Removed chips keep their
 * previous position in the row, which is tracked in a remembered order mirror, and animate out there.
 */
@Composable
internal fun AnimatedActionChipRow(
    actions: List<GamepadAction>,
    gap: Dp,
    gapSide: ActionChipGapSide,
    modifier: Modifier = Modifier,
    chip: @Composable (GamepadAction, Boolean) -> Unit,
) {
    // An empty key falls back to an index-based slot, so its identity follows position.
    val currentSlotKeys = actions.mapIndexed { index, action ->
        action.key.ifEmpty { "$UNKEYED_SLOT_PREFIX$index" }
    }
    val orderMirror = remember { ActionBarSlotOrder() }
    // Set once the first composition has been applied.
    val hasComposed = remember { booleanArrayOf(false) }
    // Keeps actions that were removed, so chips that are animating out can still be drawn.
    val actionsByKey = remember { mutableMapOf<String, GamepadAction>() }
    currentSlotKeys.forEachIndexed { index, key ->
        actionsByKey[key] = actions[index]
    }
    // Read before the SideEffect sets it, so this composition still sees whether an earlier one
    // was applied.
    val composedBefore = hasComposed[0]
    val orderedSlotKeys = mergeActionBarSlotKeys(orderMirror.keys, currentSlotKeys)
    // Runs only after the composition is applied, so a discarded composition never changes the
    // stored order.
    SideEffect {
        orderMirror.keys = orderedSlotKeys
        hasComposed[0] = true
    }
    val opposeGap = when (gapSide) {
        ActionChipGapSide.End -> Modifier.padding(end = gap)
        ActionChipGapSide.Start -> Modifier.padding(start = gap)
    }
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        orderedSlotKeys.forEach { key ->
            val action = actionsByKey[key] ?: return@forEach
            val isLive = key in currentSlotKeys
            // Chips live on the first composition start visible; chips added later animate in.
            val visibleTarget = !composedBefore && isLive
            key(key) {
                // The initial value is used only when the key first appears. Later it follows
                // targetState below.
                val visibleState = remember { MutableTransitionState(visibleTarget) }
                visibleState.targetState = isLive
                AnimatedVisibility(
                    visibleState = visibleState,
                    enter = ActionBarChipMotion.enter,
                    exit = ActionBarChipMotion.exit,
                ) {
                    Box(modifier = opposeGap) {
                        // isLive is false while the chip animates out.
                        chip(action, isLive)
                    }
                }
            }
        }
    }
}

/**
 * Center slot that cross-fades between contents identified by [contentKey]. Content is remembered per
 * key so the outgoing content can still be shown while it fades out.
 */
@Composable
internal fun AnimatedActionBarCenter(
    contentKey: String?,
    content: (@Composable () -> Unit)?,
    modifier: Modifier = Modifier,
    container: @Composable (@Composable () -> Unit) -> Unit = { wrapped -> wrapped() },
) {
    // Keeps content by key so the outgoing content can still be drawn while it fades out.
    val retainedContent = remember { mutableMapOf<String, @Composable () -> Unit>() }
    if (contentKey != null && content != null) {
        retainedContent[contentKey] = content
    }
    // A null target when content is missing makes the center fade to empty.
    val targetKey = contentKey.takeIf { content != null }
    AnimatedContent(
        targetState = targetKey,
        modifier = modifier,
        transitionSpec = {
            fadeIn(animationSpec = tween(durationMillis = 160)) togetherWith
                fadeOut(animationSpec = tween(durationMillis = 160)) using
                SizeTransform(clip = false) { _, _ ->
                    tween(durationMillis = 220, easing = FastOutSlowInEasing)
                }
        },
        contentAlignment = Alignment.Center,
        label = "actionBarCenter",
    ) { key ->
        key?.let { retainedContent[it] }?.let { composableContent -> container(composableContent) }
    }
}
