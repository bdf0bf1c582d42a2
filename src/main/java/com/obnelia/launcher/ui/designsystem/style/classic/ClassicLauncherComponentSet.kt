package com.obnelia.launcher.ui.designsystem.style.classic

import com.obnelia.launcher.ui.designsystem.style.LauncherComponents

/** The classic style's set of launcher components: each slot draws through its Classic*Impl. */
val classicLauncherComponents: LauncherComponents =
    LauncherComponents(
        ChromeChip = { role, modifier, onClick, shape, isBlack, selected, border, reserveEdgeAnimation, content ->
            ClassicChromeChipImpl(role, modifier, onClick, shape, isBlack, selected, border, reserveEdgeAnimation, content)
        },
        ChromeGlassStrip = { role, isBlack, content -> ClassicChromeGlassStripImpl(role, isBlack, content) },
        OverlaySurface = { shape, modifier, borderWidth, borderAlpha, baseElevation, variant, content ->
            ClassicOverlaySurfaceImpl(shape, modifier, borderWidth, borderAlpha, baseElevation, variant, content)
        },
        HintPill = { action, shape, isBlack, modifier, compact, surfaceMode, _ ->
            ClassicHintPillImpl(action, shape, isBlack, modifier, compact, surfaceMode)
        },
        OverlayBackdrop = { shape, modifier, isBlack, content -> ClassicOverlayBackdropImpl(shape, modifier, isBlack, content) },
        ToggleChip = { enabled, focused, modifier, shape, content -> ClassicToggleChipImpl(enabled, focused, modifier, shape, content) },
        SelectionRow = { selected, modifier, shape, minHeight, content -> ClassicSelectionRowImpl(selected, modifier, shape, minHeight, content) },
        ActionButton = { isWheelchair, onClick, modifier, shape, contentPadding, leadingSpacing, content ->
            ClassicActionButtonImpl(isWheelchair, onClick, modifier, shape, contentPadding, leadingSpacing, content)
        },
        SettingsSurface = { role, prefersEmphasis, focused, modifier, shape, backgroundBlack, contentColor, content ->
            ClassicSettingsSurfaceImpl(role, prefersEmphasis, focused, modifier, shape, backgroundBlack, contentColor, content)
        },
        EmphasizedContent = { content -> ClassicEmphasizedContentImpl(content) },
    )
