/*
 * Builds the back face of the platform-options flip overlay, called with a BoxScope: a backdrop
 * sized to the parent box is emitted first, then the options content is laid over it. The class
 * keeps no state of its own. Every value and lambda comes in through the constructor and is read
 * again on each invoke, so the face shows whatever the caller last passed. The only write-back
 * path is chooseHintCoords, a MutableState the caller owns, which the content fills with the
 * choose hint's layout coordinates so code outside can position against it.
 */
package com.obnelia.launcher.ui.home

import android.graphics.Bitmap
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.LayoutCoordinates
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.ui.designsystem.style.LauncherOverlayBackdrop
import com.obnelia.launcher.ui.home.platformoptions.MediaSlotInfo
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaType
import com.obnelia.launcher.ui.home.platformoptions.PlatformOptionsUiState

/**
 * Back-face content for the flip overlay.
 *
 * Renders [LauncherOverlayBackdrop] behind [PlatformOptionsContent] with the
 * full callback graph and focus-requester references.
 *
 * Stateless class to scope the parameter list.  [chooseHintCoords] receives
 * the layout coordinates of the choose hint.
 */
internal class PlatformOptionsFlipOverlayBackContent(
    private val backFaceShape: RoundedCornerShape,
    private val hasBackdropImage: Boolean,
    private val backdropImage: (@Composable BoxScope.() -> Unit)?,
    private val platformOptionsState: PlatformOptionsUiState,
    private val flipState: PlatformOptionsFlipState,
    private val firstButtonFocusRequester: FocusRequester,
    private val logoFocusRequester: FocusRequester,
    private val iconFocusRequester: FocusRequester,
    private val onSelectEmulator: (EmulatorOption) -> Unit,
    private val onSetDisplayPreference: (DisplayPreference) -> Unit,
    private val handleSwap: (PlatformMediaType) -> Unit,
    private val handleChoose: (PlatformMediaType) -> Unit,
    private val handleRemove: (PlatformMediaType) -> Unit,
    private val dropdownHostState: GamepadDropdownHostState,
    private val onDropdownVisibilityChanged: (Boolean) -> Unit,
    private val requestDismiss: () -> Unit,
    private val chooseHintCoords: MutableState<LayoutCoordinates?>,
) {
    /**
     * Declaring invoke as an operator lets the caller use an instance like a composable function
     * inside its Box. The scope parameter is needed because matchParentSize exists only on
     * BoxScope, so it is applied through with(scope).
     */
    @Composable
    operator fun invoke(scope: BoxScope) {
        // Emitted before PlatformOptionsContent so it stacks beneath it in the same box.
        // matchParentSize takes the box's size without taking part in measuring it, so the
        // backdrop never grows the face. Visibility follows hasBackdropImage, and backdropImage
        // may be null.
        LauncherOverlayBackdrop(
            shape = backFaceShape,
            modifier = with(scope) { Modifier.matchParentSize() },
            visible = hasBackdropImage,
            content = backdropImage,
        )

        // The backdrop above already shows the captured bitmap or backgroundUri. The media
        // callbacks forward to handleSwap, handleChoose
        // and handleRemove. onChooseHintLayout writes the hint's coordinates into chooseHintCoords
        // for readers outside this content. onDismiss goes through requestDismiss.
        PlatformOptionsContent(
            platformName = platformOptionsState.platform.platform.displayName,
            availableEmulators = platformOptionsState.availableEmulators,
            selectedEmulatorUniqueId = platformOptionsState.selectedEmulatorUniqueId,
            displayPreference = platformOptionsState.displayPreference,
            isDualScreenAvailable = platformOptionsState.isDualScreenAvailable,
            isSystemPlatform = platformOptionsState.isSystemPlatform,
            firstButtonFocusRequester = firstButtonFocusRequester,
            logoFocusRequester = logoFocusRequester,
            iconFocusRequester = iconFocusRequester,
            backgroundSlot = platformOptionsState.backgroundSlot,
            logoSlot = platformOptionsState.logoSlot,
            iconSlot = platformOptionsState.iconSlot,
            onSelectEmulator = onSelectEmulator,
            onSetDisplayPreference = onSetDisplayPreference,
            onSwapMedia = { type -> handleSwap(type) },
            onChooseMedia = { type -> handleChoose(type) },
            onRemoveMedia = { type -> handleRemove(type) },
            onChooseHintLayout = { coords -> chooseHintCoords.value = coords },
            dropdownHostState = dropdownHostState,
            onDropdownVisibilityChanged = onDropdownVisibilityChanged,
            onDismiss = requestDismiss,
        )
    }
}
