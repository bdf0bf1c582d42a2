/*
 * Remembers which settings node last held focus and steers focus back to a preferred node, through
 * a context supplied by LocalSettingsFocusMemoryContext. settingsFocusNode reports focus gains to
 * the context under its current scope. rememberPreferredSettingsNode asks the context which
 * candidate to prefer. rememberSettingsNodeFocusRequester lets that node claim content entry focus
 * and request focus once per scope. Without a context, nothing is recorded, preferred or
 * auto-focused.
 */
package com.obnelia.launcher.ui.home.settings.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged

/**
 * Null by default, so every helper below checks for a missing context.
 */
internal val LocalSettingsFocusMemoryContext = staticCompositionLocalOf<SettingsFocusMemoryContext?> {
    null
}

/**
 * True while focus sits inside a platform card.
 */
internal val LocalPlatformCardInnerFocusActive = staticCompositionLocalOf<MutableState<Boolean>> {
    mutableStateOf(false)
}

internal fun Modifier.settingsFocusNode(nodeId: String): Modifier =
    composed {
        val memory = LocalSettingsFocusMemoryContext.current ?: return@composed this
        onFocusChanged { state ->
            if (state.hasFocus) {
                memory.onNodeFocused(memory.scope, nodeId)
            }
        }
    }

@Composable
internal fun rememberPreferredSettingsNode(candidateNodeIds: List<String>): String? {
    val memory = LocalSettingsFocusMemoryContext.current ?: return null
    // A linked set keeps candidate order and drops duplicates.
    val candidateSet = remember(candidateNodeIds) { candidateNodeIds.toCollection(linkedSetOf()) }
    // Keyed only on scope, candidates and context, so focusing another node in the same scope does
    // not change the answer.
    return remember(memory.scope, candidateSet, memory) {
        memory.preferredNodeForScope(memory.scope, candidateSet)
    }
}

@Composable
internal fun rememberSettingsNodeFocusRequester(
    nodeId: String,
    candidateNodeIds: List<String> = listOf(nodeId)
): FocusRequester {
    val requester = remember { FocusRequester() }
    val preferredNodeId = rememberPreferredSettingsNode(candidateNodeIds)
    val memory = LocalSettingsFocusMemoryContext.current
    val autoFocusEnabled = memory?.autoFocusEnabled ?: true
    val contentEntryFocus = memory?.contentEntryFocus
    val isPreferredNode = preferredNodeId == nodeId

    // Changing keys disposes first, so a node that stops being preferred releases its claim.
    DisposableEffect(contentEntryFocus, isPreferredNode, requester) {
        if (contentEntryFocus != null && isPreferredNode) {
            contentEntryFocus.claim(requester)
        }
        onDispose {
            contentEntryFocus?.release(requester)
        }
    }

    val scopeKey = memory?.scope
    // Reset whenever scope, node or preferred id changes.
    val hasLandedForScope = remember(scopeKey, nodeId, preferredNodeId) { mutableStateOf(false) }

    // Keying on the landed flag relaunches after success, and the policy then exits early.
    LaunchedEffect(preferredNodeId, nodeId, autoFocusEnabled, hasLandedForScope.value) {
        if (
            !SettingsFocusPolicy.shouldAutoFocusPreferredNode(
                isPreferredNode = preferredNodeId == nodeId,
                autoFocusEnabled = autoFocusEnabled,
                alreadyLanded = hasLandedForScope.value
            )
        ) {
            return@LaunchedEffect
        }
        // Wait for the next frame before requesting focus.
        withFrameNanos { }
        // A failure leaves the flag false, so another attempt happens only when a key changes.
        val result = runCatching { requester.requestFocus() }
        if (result.isSuccess) {
            hasLandedForScope.value = true
        }
    }
    return requester
}
