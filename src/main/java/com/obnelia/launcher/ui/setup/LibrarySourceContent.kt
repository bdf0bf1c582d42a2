/*
 * Renders the onboarding step where the user picks ROM library folders. A presentation is derived
 * from the current roots and decides the header description and which footer buttons appear, with
 * what labels and callbacks. The body shows a header above a scrolling list of folder rows, or an
 * empty-state card when there are no roots. Removing a row raises a pending flag, and the next
 * change in the list size consumes it to move focus back to the primary footer button. The passed
 * FocusRequester is attached only to that primary button.
 */
package com.obnelia.launcher.ui.setup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R
import com.obnelia.launcher.managers.LibrarySourcePresentation
import com.obnelia.launcher.managers.LibrarySourcePrimaryAction
import com.obnelia.launcher.managers.resolveLibrarySourcePresentation
import com.obnelia.launcher.ui.designsystem.style.LauncherSettingsSurface
import com.obnelia.launcher.ui.designsystem.style.SettingsSurfaceRole
import com.obnelia.launcher.ui.home.settings.RomRootItem

@Composable
fun LibrarySourceContent(
    romRoots: List<RomRootItem>,
    isLoading: Boolean,
    onGrantAccess: () -> Unit,
    onUseFolders: () -> Unit,
    onChooseFirstFolder: () -> Unit,
    onAddFolder: () -> Unit,
    onRemoveFolder: (RomRootItem) -> Unit,
    onCreateStructure: () -> Unit,
    primaryFocusRequester: FocusRequester,
    modifier: Modifier = Modifier
) {
    // Recomputed on every recomposition from romRoots, so the description and footer always follow
    // the current list.
    val presentation = resolveLibrarySourcePresentation(romRoots)
    val focusManager = LocalFocusManager.current
    // True while any element inside the step body holds focus, as reported by onFocusChanged on
    // the body modifier. It is read lazily through the hasFocus lambda passed to
    // awaitOnboardingStepFocus.
    var contentHasFocus by remember { mutableStateOf(false) }
    // Set only by a row's remove callback and cleared by the effect below, so one removal triggers
    // at most one refocus.
    var pendingRemovalRefocus by remember { mutableStateOf(false) }
    // After a folder was removed, move focus back to the primary action once the list has changed.
    LaunchedEffect(romRoots.size) {
        // The effect keyed on the size also runs on first composition and when folders are added;
        // this guard makes those runs do nothing. Example: with three roots, removing one sets the
        // flag, the size drops to 2, the effect restarts and refocuses once.
        if (!pendingRemovalRefocus) return@LaunchedEffect
        pendingRemovalRefocus = false
        // Starts the wait from false; it becomes true again only when onFocusChanged on the body
        // reports focus.
        contentHasFocus = false
        awaitOnboardingStepFocus(
            focusRequester = primaryFocusRequester,
            focusManager = focusManager,
            hasFocus = { contentHasFocus }
        )
    }

    // The body itself does not scroll; only the inner column scrolls, so the header stays outside
    // the scrolling area.
    OnboardingStepBody(
        modifier = modifier
            .fillMaxSize()
            .onFocusChanged { contentHasFocus = it.hasFocus },
        footer = {
            LibrarySourceFooter(
                presentation = presentation,
                isLoading = isLoading,
                onGrantAccess = onGrantAccess,
                onUseFolders = onUseFolders,
                onChooseFirstFolder = onChooseFirstFolder,
                onAddFolder = onAddFolder,
                onCreateStructure = onCreateStructure,
                primaryFocusRequester = primaryFocusRequester
            )
        },
        fillHeight = true,
        scrollable = false
    ) {
        // The library step is shown as step 1 of 2.
        OnboardingStepHeader(
            stage = OnboardingJourneyStage.Library,
            title = stringResource(R.string.onboarding_library_source_title),
            description = librarySourceDescription(presentation),
            icon = Icons.Default.FolderOpen,
            currentStep = 1,
            totalSteps = 2
        )
        // weight(1f) gives the list the height left over in the body, and verticalScroll lets a
        // long list of roots scroll within it.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(
                dimensionResource(R.dimen.app_drawer_dialog_body_spacing)
            ),
            horizontalAlignment = Alignment.Start
        ) {
            if (romRoots.isEmpty()) {
                LibrarySourceEmptyState()
            } else {
                // Each row's remove lambda is remembered per rom and onRemoveFolder, so its
                // identity is kept across recompositions until either changes.
                romRoots.forEach { rom ->
                    val removeRom = remember(rom, onRemoveFolder) {
                        {
                            // The flag is raised before the callback so it is already true when a
                            // shrinking list restarts the effect. If the callback does not change
                            // the size, the flag stays raised until the next size change.
                            pendingRemovalRefocus = true
                            onRemoveFolder(rom)
                        }
                    }
                    RomRootSetupItem(
                        rom = rom,
                        onRemove = removeRom
                    )
                }
            }
        }
    }
}

/**
 * Header text follows the same primary action as the footer, giving one of three descriptions.
 */
@Composable
private fun librarySourceDescription(presentation: LibrarySourcePresentation): String =
    when (presentation.primaryAction) {
        LibrarySourcePrimaryAction.UseFolders ->
            stringResource(R.string.onboarding_library_source_ready_description)
        LibrarySourcePrimaryAction.GrantAccess ->
            stringResource(R.string.onboarding_library_source_access_description)
        LibrarySourcePrimaryAction.ChooseFolder ->
            stringResource(R.string.onboarding_library_source_empty_description)
    }

@Composable
internal fun LibrarySourceFooter(
    presentation: LibrarySourcePresentation,
    isLoading: Boolean,
    onGrantAccess: () -> Unit,
    onUseFolders: () -> Unit,
    onChooseFirstFolder: () -> Unit,
    onAddFolder: () -> Unit,
    onCreateStructure: () -> Unit,
    primaryFocusRequester: FocusRequester
) {
    // The UseFolders label is formatted with the ready folder count. The GrantAccess label is
    // formatted with the last path segment of the pending folder, or an empty string when there is
    // no pending folder or path.
    val primaryLabel = when (presentation.primaryAction) {
        LibrarySourcePrimaryAction.UseFolders ->
            stringResource(
                R.string.onboarding_library_use_folders,
                presentation.readyFolderCount
            )
        LibrarySourcePrimaryAction.GrantAccess ->
            stringResource(
                R.string.onboarding_library_grant_access,
                grantAccessFolderLabel(presentation.pendingGrantFolder?.displayPath)
            )
        LibrarySourcePrimaryAction.ChooseFolder ->
            stringResource(R.string.onboarding_library_choose_folder)
    }
    val primaryAction = when (presentation.primaryAction) {
        LibrarySourcePrimaryAction.UseFolders -> onUseFolders
        LibrarySourcePrimaryAction.GrantAccess -> onGrantAccess
        LibrarySourcePrimaryAction.ChooseFolder -> onChooseFirstFolder
    }
    // The secondary button creates the folder structure under ChooseFolder. Under GrantAccess and
    // UseFolders it calls onAddFolder, labelled as choosing a different folder or adding another.
    val addFolderLabel = when {
        presentation.primaryAction == LibrarySourcePrimaryAction.ChooseFolder ->
            stringResource(R.string.onboarding_library_create_title)
        presentation.primaryAction == LibrarySourcePrimaryAction.GrantAccess ->
            stringResource(R.string.onboarding_library_choose_different_folder)
        else ->
            stringResource(R.string.onboarding_library_add_another_folder)
    }
    // All three buttons are disabled while isLoading is true. Only the primary one receives the
    // focus requester used by the refocus effect.
    OnboardingStepFooter(
        primaryAction = OnboardingFooterAction(
            label = primaryLabel,
            onClick = primaryAction,
            enabled = !isLoading,
            focusRequester = primaryFocusRequester
        ),
        secondaryAction = OnboardingFooterAction(
            label = addFolderLabel,
            onClick = if (presentation.primaryAction == LibrarySourcePrimaryAction.ChooseFolder) {
                onCreateStructure
            } else {
                onAddFolder
            },
            enabled = !isLoading
        ),
        tertiaryAction = if (presentation.primaryAction == LibrarySourcePrimaryAction.ChooseFolder) {
            null
        } else {
            OnboardingFooterAction(
                label = stringResource(R.string.onboarding_library_create_title),
                onClick = onCreateStructure,
                enabled = !isLoading
            )
        }
    )
}

// Last segment of the folder path, or an empty string when there is none.
fun grantAccessFolderLabel(displayPath: String?): String =
    displayPath
        ?.trim()
        ?.trimEnd('/')
        ?.substringAfterLast('/')
        ?.trim()
        .orEmpty()

@Composable
private fun LibrarySourceEmptyState() {
    // The empty state sits inside a section surface with the settings corner radius and spans the
    // full width.
    LauncherSettingsSurface(
        role = SettingsSurfaceRole.Section,
        shape = RoundedCornerShape(
            dimensionResource(R.dimen.settings_modal_section_corner_radius)
        ),
        modifier = Modifier.fillMaxWidth()
    ) {
        DashedEmptyState(
            message = stringResource(R.string.setup_roms_empty_state),
            icon = Icons.Default.FolderOpen,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
