package com.obnelia.launcher.ui.designsystem.style.retro

import com.obnelia.launcher.ui.designsystem.style.LauncherComponents

/**
 * Retro implementation of [LauncherComponents].
 */
val RetroLauncherComponents: LauncherComponents =
    LauncherComponents(
        GameplayOverlaysVisual = { RetroGameplayOverlaysImpl() },
        ProlineWideBackground = { RetroProlineWideBackgroundImpl() },
        CoverFrameBorder = { RetroCoverFrameBorderImpl() },
        ChromeFocusRing = { RetroChromeFocusRingImpl(it.content) },
        TileHintPill = { RetroTileHintPillImpl(it.paused, it.modifier) },
        ChipFocusRing = { RetroChipFocusRingImpl(it.role, it.modifier, it.content) },
        HintPill = {
            RetroHintPillImpl(
                prompt = it.prompt,
                shape = it.shape,
                pressed = it.pressed,
                modifier = it.modifier,
                hazeEnabled = it.hazeEnabled,
                surfaceMode = it.hintSurfaceMode,
                showBorder = it.showBorder,
            )
        },
        AvatarBorder = { RetroAvatarBorderImpl(it.diameter, it.content) },
        QuietContent = { RetroQuietContentImpl(it) },
        EmphasizedContent = { RetroEmphasizedContentImpl(it) },
    )
