/*
 * Shows a modal login form for ScreenScraper credentials and checks them before handing them back
 * to the caller. The username, password, password visibility, validation flag and error text all
 * live in local Compose state and drive every field, button and message. Pressing login runs the
 * suspend validateCredentials in a coroutine tied to this composition. On success onLogin and then
 * onDismiss are called. On a false result or a thrown exception an error is shown and focus
 * returns to the username field after a short frame delay.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.components.GamepadOutlinedTextField
import com.obnelia.launcher.ui.components.cancelControllerPrompt
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.modifiers.settingsCircleInteractiveFocus
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import com.obnelia.launcher.ui.overlay.overlayPanelWidth

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

/**
 * Number of frames refocusAfterFailure waits before requesting focus, so the fields re-enabled by
 * clearing isValidating have been recomposed first.
 */
private const val VALIDATION_REFOCUS_SETTLE_FRAMES = 2
/**
 * Caps the dialog height as a share of screen height; on an 800dp tall screen the limit is 720dp,
 * and the column scrolls beyond that.
 */
private const val DIALOG_MAX_HEIGHT_FRACTION = 0.9f
/**
 * Width share passed to overlayPanelWidth together with a maximum width taken from a dimension
 * resource.
 */
private const val DIALOG_WIDTH_FRACTION = 0.75f

/**
 * The caller gets credentials only through onLogin, and only after validateCredentials returned
 * true for those exact values.
 */
@Composable
internal fun ScreenScraperLoginDialog(
  onDismiss: () -> Unit,
  onLogin: (username: String, password: String) -> Unit,
  validateCredentials: suspend (username: String, password: String) -> Boolean,
  soundManager: SoundManager,
) {
  var username by remember { mutableStateOf("") }
  var password by remember { mutableStateOf("") }
  var showPassword by remember { mutableStateOf(false) }
  // While true, the fields, the visibility toggle and both buttons are disabled, the shell cannot
  // be dismissed, and the progress row is shown.
  var isValidating by remember { mutableStateOf(false) }
  // Null means no error row is shown; any edit to either field resets it to null.
  var errorMessage by remember { mutableStateOf<String?>(null) }
  val scope = rememberCoroutineScope()
  val inputModeManager = LocalInputModeManager.current
  val keyboardController = LocalSoftwareKeyboardController.current

  // Serves both as the shell's initial focus target and as the field refocused after a failed
  // validation.
  val usernameRequester = remember { FocusRequester() }

  // Resolve translated strings in composition context (stringResource is @Composable).
  // Used by the login action, including inside scope.launch.
  val credentialsRequiredMsg = stringResource(R.string.screenscraper_credentials_required)
  val invalidCredentialsMsg = stringResource(R.string.screenscraper_invalid_credentials)
  val unknownErrorMsg = stringResource(R.string.error_unknown)
  val connectionErrorTemplate = stringResource(R.string.screenscraper_connection_error)
  val cancelPrompt = cancelControllerPrompt()

  // Runs once when the dialog enters composition. It switches to keyboard input mode and hides the
  // soft keyboard, which can be absent, hence the safe call.
  LaunchedEffect(Unit) {
    inputModeManager.requestInputMode(InputMode.Keyboard)
    keyboardController?.hide()
  }

  // Repeats the blank check even though the login button is already disabled for blank input.
  // Whitespace-only input such as "  " counts as blank.
  val onLoginClick: () -> Unit = {
    if (username.isBlank() || password.isBlank()) {
      errorMessage = credentialsRequiredMsg
    } else {
      // Both flags are set before launching, so the UI is locked and the old error is cleared
      // before the suspend call starts.
      isValidating = true
      errorMessage = null
      // The scope belongs to this composition, so the validation is cancelled if the dialog leaves
      // the screen.
      scope.launch {
        val isValid =
          try {
            validateCredentials(username, password)
          } catch (e: CancellationException) {
            throw e
          } catch (e: Exception) {
            // An exception with no message falls back to the generic unknown-error text. For
            // example, a message of "timeout" is inserted into the connection-error template.
            val errorDetail = e.message ?: unknownErrorMsg
            errorMessage = String.format(connectionErrorTemplate, errorDetail)
            isValidating = false
            // The return@launch skips the result handling below, because no valid result exists
            // after an exception.
            refocusAfterFailure(usernameRequester)
            return@launch
          }
        // Cleared before acting on the result, so the fields are enabled again before
        // refocusAfterFailure asks for focus.
        isValidating = false
        if (isValid) {
          // The credentials are handed over before the dialog is dismissed.
          onLogin(username, password)
          onDismiss()
        } else {
          errorMessage = invalidCredentialsMsg
          refocusAfterFailure(usernameRequester)
        }
      }
    }
  }

  // screenHeightDp is an integer, and the multiplied result becomes the dp height limit.
  val maxDialogHeight = (LocalConfiguration.current.screenHeightDp * DIALOG_MAX_HEIGHT_FRACTION).dp

  // Setting dismissible to !isValidating prevents closing the dialog while a validation is in
  // progress. The content lambda receives requestDismiss from the shell.
  GamepadOverlayShell(
    onDismiss = onDismiss,
    initialFocusRequester = usernameRequester,
    animation = OverlayAnimation.CenterScale(),
    dismissible = !isValidating,
    modifier =
      Modifier
        .overlayPanelWidth(
          fraction = DIALOG_WIDTH_FRACTION,
          maxWidth = dimensionResource(R.dimen.overlay_window_large_panel_max_width),
        )
        .heightIn(max = maxDialogHeight),
    cornerRadius = dimensionResource(R.dimen.app_drawer_dialog_corner_radius),
    tonalElevation = dimensionResource(R.dimen.app_drawer_dialog_tonal_elevation),
  ) { requestDismiss ->
    Column(
      modifier =
        Modifier
          .fillMaxWidth()
          .verticalScroll(rememberScrollState())
          .padding(dimensionResource(R.dimen.app_drawer_dialog_padding)),
      verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.app_drawer_dialog_spacing)),
      horizontalAlignment = Alignment.Start,
    ) {
      Text(
        text = stringResource(R.string.screenscraper_login_title),
        style = MaterialTheme.typography.titleLarge,
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.onSurface,
      )

      Text(
        text = stringResource(R.string.screenscraper_login_dialog_description),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
      )

      // Each keystroke stores the new value and clears any shown error, so a stale message never
      // sits next to edited input.
      GamepadOutlinedTextField(
        value = username,
        onValueChange = {
          username = it
          errorMessage = null
        },
        label = { Text(stringResource(R.string.screenscraper_username)) },
        singleLine = true,
        enabled = !isValidating,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
        modifier = Modifier
          .fillMaxWidth()
          .focusRequester(usernameRequester),
      )

      // The password is masked unless showPassword is true, and the trailing button toggles that
      // flag.
      GamepadOutlinedTextField(
        value = password,
        onValueChange = {
          password = it
          errorMessage = null
        },
        label = { Text(stringResource(R.string.screenscraper_password)) },
        singleLine = true,
        enabled = !isValidating,
        visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions =
          KeyboardOptions(
            imeAction = ImeAction.Done,
          ),
        trailingIcon = {
          IconButton(
            onClick = { showPassword = !showPassword },
            modifier = Modifier.settingsCircleInteractiveFocus(soundManager),
            enabled = !isValidating,
          ) {
            // The icon reflects the current visibility, while the content description names the
            // action the button will perform.
            Icon(
              imageVector = if (showPassword) {
                Icons.Default.Visibility
              } else {
                Icons.Default.VisibilityOff
              },
              contentDescription =
                if (showPassword) {
                  stringResource(R.string.screenscraper_hide_password)
                } else {
                  stringResource(R.string.screenscraper_show_password)
                },
            )
          }
        },
        modifier = Modifier.fillMaxWidth(),
      )

      // The error row takes up space only while a message exists.
      errorMessage?.let { message ->
        Text(
          text = message,
          style = MaterialTheme.typography.bodySmall,
          color = MaterialTheme.colorScheme.error,
        )
      }

      // The progress row appears only during validation, which matches the disabled state of the
      // controls.
      if (isValidating) {
        Row(
          verticalAlignment = Alignment.CenterVertically,
          horizontalArrangement =
            Arrangement.spacedBy(
              dimensionResource(R.dimen.app_drawer_dialog_body_spacing),
            ),
        ) {
          CircularProgressIndicator(
            modifier =
              Modifier.size(
                dimensionResource(R.dimen.app_drawer_dialog_action_icon_size),
              ),
          )
          Text(
            text = stringResource(R.string.screenscraper_validating),
            style = MaterialTheme.typography.bodySmall,
          )
        }
      }

      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement =
          Arrangement.spacedBy(
            dimensionResource(R.dimen.app_drawer_dialog_spacing),
            Alignment.End,
          ),
        verticalAlignment = Alignment.Top,
      ) {
        // Cancel calls the shell's requestDismiss rather than onDismiss directly, so dismissal
        // goes through the shell.
        SettingsOutlinedActionButton(
          text = stringResource(R.string.cancel),
          onClick = requestDismiss,
          soundManager = soundManager,
          enabled = !isValidating,
          prompt = cancelPrompt,
        )

        // Login is enabled only when no validation is running and both fields contain non-blank
        // text.
        SettingsFilledActionButton(
          text = stringResource(R.string.screenscraper_login),
          onClick = onLoginClick,
          soundManager = soundManager,
          enabled = !isValidating && username.isNotBlank() && password.isNotBlank(),
        )
      }
    }
  }
}

/**
 * Refocuses [requester] after a validation failure, waiting [VALIDATION_REFOCUS_SETTLE_FRAMES] frames
 * first so the UI settles before focus moves.
 */
private suspend fun refocusAfterFailure(requester: FocusRequester) {
  // Each withFrameNanos call suspends until the next frame, so this waits for the configured
  // number of frames before focusing.
  repeat(VALIDATION_REFOCUS_SETTLE_FRAMES) { withFrameNanos { } }
  safeRequestFocus(requester)
}
