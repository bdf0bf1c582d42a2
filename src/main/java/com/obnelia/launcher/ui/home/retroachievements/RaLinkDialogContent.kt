/*
 * Renders the body of a dialog for linking to a RetroAchievements game: a header, a filter field,
 * a list area that shows loading, an error with retry, or the candidates, an inline submit error,
 * and a footer. RaLinkDialogOverlayContent wraps the caller's focus flag in a remembered
 * Ref.ObjectRef, builds a RaLinkDialogContent from its arguments and calls it with onDismiss. The
 * content writes the container's focus state back into that shared flag. Its three controller
 * shortcuts are built once per composition and handed both to the key modifier and to
 * FooterButtons, so the keys and the buttons use the same enabled flags and prompts.
 */
package com.obnelia.launcher.ui.home.retroachievements

import android.view.KeyEvent
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction

import com.obnelia.launcher.R
import com.obnelia.launcher.ui.components.GamepadOutlinedTextField
import com.obnelia.launcher.ui.components.cancelControllerPrompt
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.home.settings.SettingsButtonShortcutAction
import com.obnelia.launcher.ui.home.settings.settingsButtonShortcutActions

import kotlin.jvm.internal.Ref

/**
 * Body of the RetroAchievements link dialog: header, filter field, candidate list,
 * submit error and footer, with B/Back, X and Y controller shortcuts.
 */
internal class RaLinkDialogContent(
    private val containerFocusRequester: FocusRequester,
    private val dialogHasFocus: Ref.ObjectRef<MutableState<Boolean>>,
    private val state: RaLinkDialogUiState,
    private val filterFocusRequester: FocusRequester,
    private val onFilterChanged: (String) -> Unit,
    private val onSelectCandidate: (Int) -> Unit,
    private val onRetry: () -> Unit,
    private val canConfirmSelection: Boolean,
    private val onConfirmSelection: () -> Unit,
    private val onUnlink: () -> Unit
) {
    /**
     * Every value comes from the constructor arguments or from onDismiss, so each recomposition
     * rebuilds the shortcuts and the layout from the current state.
     */
    @Composable
    operator fun invoke(onDismiss: () -> Unit) {
        // B and Back both map to onDismiss, and no enabled flag is passed, so this action uses the
        // default that SettingsButtonShortcutAction declares.
        val dismissAction = SettingsButtonShortcutAction(
            keyCodes = setOf(
                KeyEvent.KEYCODE_BUTTON_B,
                KeyEvent.KEYCODE_BACK
            ),
            hintPrompt = cancelControllerPrompt(),
            onAction = onDismiss
        )
        // The X key is enabled by the same canConfirmSelection value that FooterButtons receives,
        // so the key and the button switch on and off together.
        val confirmAction = SettingsButtonShortcutAction(
            keyCodes = setOf(KeyEvent.KEYCODE_BUTTON_X),
            hintPrompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_X),
            enabled = canConfirmSelection,
            onAction = onConfirmSelection
        )
        // Unlinking needs a currently linked id and no submit in flight. For example, a linked id
        // with isSubmitting true disables Y until the submit ends.
        val unlinkAction = SettingsButtonShortcutAction(
            keyCodes = setOf(KeyEvent.KEYCODE_BUTTON_Y),
            hintPrompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_Y),
            enabled = state.currentlyLinkedRaGameId != null && !state.isSubmitting,
            onAction = onUnlink
        )
        // focusRequester comes before focusable so that the requester targets this focus node.
        // onFocusChanged comes after it and reports hasFocus, which is also true while a child
        // such as the filter field holds focus. padding comes last, so it insets only the content
        // and does not shrink the area that carries focus and shortcuts.
        Column(
            // Focusable container that carries the dialog's controller shortcuts.
            modifier = Modifier
                .fillMaxSize()
                .focusRequester(containerFocusRequester)
                .focusable()
                // Record whether focus is inside the dialog.
                .onFocusChanged { focusState -> dialogHasFocus.element.value = focusState.hasFocus }
                .settingsButtonShortcutActions(
                    actions = listOf(dismissAction, confirmAction, unlinkAction)
                )
                .padding(dimensionResource(R.dimen.ra_link_dialog_content_padding)),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.ra_link_dialog_section_spacing))
        ) {
            // The header receives the whole state object and reads from it what it needs.
            DialogHeader(state = state)

            // The field is controlled, so typed text appears only once onFilterChanged leads to a
            // new state.filterText.
            val filterState = state.filterText
            // ImeAction.Search only sets the keyboard's action key, because no keyboardActions
            // handler is given here.
            val filterKeyboardOptions = KeyboardOptions(imeAction = ImeAction.Search)
            // Filter field for the candidate list.
            GamepadOutlinedTextField(
                value = filterState,
                onValueChange = onFilterChanged,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester = filterFocusRequester),
                singleLine = true,
                label = { Text(stringResource(R.string.ra_link_filter_label)) },
                placeholder = { Text(stringResource(R.string.ra_link_filter_placeholder)) },
                keyboardOptions = filterKeyboardOptions
            )

            // List body: loading, error or candidates.
            Box(modifier = Modifier
                .fillMaxWidth()
                .weight(1f)) {
                // Loading and Loaded are compared as single values, while Error is matched by type
                // so that its message can be read for ErrorBody.
                when (val ls = state.loading) {
                    RaLinkDialogUiState.LoadingState.Loading -> LoadingBody()
                    is RaLinkDialogUiState.LoadingState.Error ->
                        ErrorBody(message = ls.message, onRetry = onRetry)
                    // The list gets only the filtered visibleCandidates, plus the selected and
                    // linked ids so it can mark them. A tap reports the chosen Int through
                    // onSelectCandidate.
                    RaLinkDialogUiState.LoadingState.Loaded ->
                        CandidateList(
                            candidates = state.visibleCandidates,
                            selectedRaGameId = state.selectedRaGameId,
                            currentlyLinkedRaGameId = state.currentlyLinkedRaGameId,
                            onSelectCandidate = onSelectCandidate,
                        )
                }
            }

            // Inline submit error.
            val submitErr = state.submitError
            // The error row takes space only while submitError is non-null, which leaves more
            // height for the weighted list box.
            if (submitErr != null) {
                // Because this when is used as an expression, it must cover every SubmitError
                // subtype, so adding a subtype requires a new branch here.
                val errorText = when (submitErr) {
                    is RaLinkDialogUiState.SubmitError.SaveFailed -> stringResource(R.string.ra_link_save_failed)
                    is RaLinkDialogUiState.SubmitError.UnlinkFailed -> stringResource(R.string.ra_link_unlink_failed)
                }
                // Prefer the raw message when one is present.
                val surfaced = submitErr.rawMessage ?: errorText
                // For example, SaveFailed with a null rawMessage shows the ra_link_save_failed
                // string, while the same error with a rawMessage present shows that message
                // instead.
                Text(
                    text = surfaced,
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            // Footer buttons share the shortcut actions declared above.
            FooterButtons(
                state,
                canConfirmSelection,
                dismissAction,
                confirmAction,
                unlinkAction,
                onDismiss,
                onConfirmSelection,
                onUnlink
            )
        }
    }
}

/**
 * Content of the link dialog's overlay shell: hands the dialog's focus flag to [RaLinkDialogContent]
 * and renders it with the shell's animated [onDismiss].
 */
@Composable
internal fun RaLinkDialogOverlayContent(
    state: RaLinkDialogUiState,
    canConfirmSelection: Boolean,
    onConfirmSelection: () -> Unit,
    onUnlink: () -> Unit,
    containerFocusRequester: FocusRequester,
    dialogHasFocus: MutableState<Boolean>,
    filterFocusRequester: FocusRequester,
    onRetry: () -> Unit,
    onFilterChanged: (String) -> Unit,
    onSelectCandidate: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // The key is dialogHasFocus, so the same Ref is kept while the caller passes the same
    // MutableState. A different state object gets a new Ref whose element points at it.
    val hasFocusRef = remember(dialogHasFocus) {
        Ref.ObjectRef<MutableState<Boolean>>().apply { element = dialogHasFocus }
    }
    // A new instance is built on each recomposition and called at once with onDismiss. It holds
    // nothing beyond its constructor arguments, so nothing carries over between compositions.
    RaLinkDialogContent(
        containerFocusRequester = containerFocusRequester,
        dialogHasFocus = hasFocusRef,
        state = state,
        filterFocusRequester = filterFocusRequester,
        onFilterChanged = onFilterChanged,
        onSelectCandidate = onSelectCandidate,
        onRetry = onRetry,
        canConfirmSelection = canConfirmSelection,
        onConfirmSelection = onConfirmSelection,
        onUnlink = onUnlink,
    )(onDismiss)
}
