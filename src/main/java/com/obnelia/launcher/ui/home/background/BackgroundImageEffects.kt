package com.obnelia.launcher.ui.home.background

/**
 * Returns whether the blur + dim effect is enabled in [targetKeys] for the
 * game-media surface that produced [type] (Fanart / Screenshot / Video). Returns
 * [fallbackWhenUnknown] when [type] is null.
 */
fun gameMediaEffectTargetEnabled(
    type: BackgroundMediaType?,
    targetKeys: Set<String>,
    fallbackWhenUnknown: Boolean,
): Boolean =
    when (type) {
        // Only a null type uses the fallback. A known type depends solely on whether its key is in
        // targetKeys.
        null -> fallbackWhenUnknown
        BackgroundMediaType.Fanart ->
            targetKeys.contains(BackgroundImageEffectTarget.Fanart.preferenceKey)
        BackgroundMediaType.Screenshot ->
            targetKeys.contains(BackgroundImageEffectTarget.Screenshot.preferenceKey)
        BackgroundMediaType.Video ->
            targetKeys.contains(BackgroundImageEffectTarget.Video.preferenceKey)
    }
