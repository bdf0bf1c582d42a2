package com.obnelia.launcher.ui.designsystem.style.retro

import com.obnelia.launcher.ui.designsystem.style.LauncherComponents

/** The retro style's set of launcher components: each slot draws through its Retro*Impl. */
val retroLauncherComponents: LauncherComponents =
    LauncherComponents(
        ChromeChip = { role, modifier, onClick, shape, isBlack, selected, border, reserveEdgeAnimation, content ->
            RetroChromeChipImpl(role, modifier, onClick, shape, isBlack, selected, border, reserveEdgeAnimation, content)
        },
        ChromeGlassStrip = { role, isBlack, content -> RetroChromeGlassStripImpl(role, isBlack, content) },
        OverlaySurface = { shape, modifier, borderWidth, borderAlpha, baseElevation, variant, content ->
            RetroOverlaySurfaceImpl(shape, modifier, borderWidth, borderAlpha, baseElevation, variant, content)
        },
        HintPill = { action, shape, isBlack, modifier, compact, surfaceMode, useGlowAccent ->
            RetroHintPillImpl(action, shape, isBlack, modifier, compact, surfaceMode, useGlowAccent)
        },
        OverlayBackdrop = { shape, modifier, isBlack, content -> RetroOverlayBackdropImpl(shape, modifier, isBlack, content) },
        ToggleChip = { enabled, focused, modifier, shape, content -> RetroToggleChipImpl(enabled, focused, modifier, shape, content) },
        SelectionRow = { selected, modifier, shape, minHeight, content -> RetroSelectionRowImpl(selected, modifier, shape, minHeight, content) },
        ActionButton = { isWheelchair, onClick, modifier, shape, contentPadding, leadingSpacing, content ->
            RetroActionButtonImpl(isWheelchair, onClick, modifier, shape, contentPadding, leadingSpacing, content)
        },
        SettingsSurface = { role, prefersEmphasis, focused, modifier, shape, backgroundBlack, contentColor, content ->
            RetroSettingsSurfaceImpl(role, prefersEmphasis, focused, modifier, shape, backgroundBlack, contentColor, content)
        },
        EmphasizedContent = { content -> RetroEmphasizedContentImpl(content) },
    )
