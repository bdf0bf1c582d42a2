/*
 * Bundles one platform with suspend callbacks that an overlay configuration screen calls to load
 * data and to persist choices, so the screen holds no storage logic of its own. Loading callbacks
 * return lists, nullable values or a usage pair, while changing callbacks return a Result that the
 * caller must check for failure. Every callback is suspend, so each call has to run inside a
 * coroutine.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.OverlaySaveRequest
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.models.UserOverlaySaveRequest
import com.obnelia.launcher.domain.theme.OverlayLibraryOption
import com.obnelia.launcher.domain.theme.OverlayPickerOption
import com.obnelia.launcher.domain.theme.OverlaySelection

/**
 * Only platform, onSave and onLoadPreviewCover are required. Every other callback defaults to a
 * lambda that does no work, so a caller that omits one gets a success Result, an empty list, a
 * null selection or a 0 to 0 usage pair rather than an error. Scope defaults to Platform. As a
 * data class, its equality compares the function objects passed in, so two requests are equal only
 * when they hold equal callbacks.
 */
data class OverlayConfigRequest(
    val platform: PlatformWithDetails,
    val onSave: suspend (OverlaySaveRequest) -> Result<Unit>,
    val onLoadPreviewCover: suspend (String) -> String?,
    val onLoadPickerOptions: suspend (String) -> List<OverlayPickerOption> = { emptyList() },
    val onOverlaySelectionFor: suspend (String) -> OverlaySelection? = { null },
    val onSelectPackOverlay: suspend (String, String, String) -> Result<Unit> = { _, _, _ -> Result.success(Unit) },
    val onSelectDefaultOverlay: suspend (String, String) -> Result<Unit> = { _, _ -> Result.success(Unit) },
    val onSelectCustomOverlay: suspend (String) -> Result<Unit> = { Result.success(Unit) },
    val onSelectNoOverlay: suspend (String) -> Result<Unit> = { Result.success(Unit) },
    val onDeleteCustomOverlay: suspend (String) -> Result<Unit> = { Result.success(Unit) },
    val onSaveAdjustedPackAsCustom: suspend (OverlaySaveRequest) -> Result<Unit> = { Result.success(Unit) },
    val scope: OverlayConfigScope = OverlayConfigScope.Platform,
    val onUsePlatformOverlay: suspend () -> Result<Unit> = { Result.success(Unit) },
    val onLoadAllPlatformOverlays: suspend () -> List<OverlayCopySourcePlatform> = { emptyList() },
    val onLoadLibraryOptions: suspend () -> List<OverlayLibraryOption> = { emptyList() },
    val onNextLibraryOverlayName: suspend () -> String = { "" },
    val onSelectLibraryOverlay: suspend (String) -> Result<Unit> = { Result.success(Unit) },
    val onCreateLibraryOverlay: suspend (OverlaySaveRequest, String) -> Result<Unit> = { _, _ -> Result.success(Unit) },
    val onSaveLibraryOverlay: suspend (UserOverlaySaveRequest) -> Result<Unit> = { Result.success(Unit) },
    val onDuplicateLibraryOverlay: suspend (String, String) -> Result<String> = { _, _ -> Result.success("") },
    val onRenameLibraryOverlay: suspend (String, String) -> Result<Unit> = { _, _ -> Result.success(Unit) },
    val onDeleteLibraryOverlay: suspend (String) -> Result<Unit> = { Result.success(Unit) },
    val onLibraryOverlayUsage: suspend (String) -> Pair<Int, Int> = { _ -> 0 to 0 }
)
