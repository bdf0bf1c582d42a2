/*
 * Renders a settings list item with two full-width buttons, one calling the supplied create
 * callback and one opening the system document picker to import a custom platform file. A picked
 * file starts a coroutine that fetches the import use case from the Hilt application entry point,
 * runs it, and turns its result into a localized string. That string is kept in remembered state,
 * which drives an optional text line under the buttons.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.domain.usecase.ImportCustomPlatformUseCase
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.launch

/**
 * 「カスタムプラットフォーム」セクションの中身（2 アクション縦並び）。
 *
 * - 自作する: onCreateCustom を呼ぶ
 * - JSON からインポート: SAF でファイルを選び ImportCustomPlatformUseCase を呼ぶ。インポート
 *   結果（成功／不足パッケージ名つき成功／エラー）はここ内でメッセージとして表示する。
 */
class CustomPlatformItem(
    private val onCreateCustom: () -> Unit,
    private val soundManager: SoundManager,
) {
    /**
     * As an operator extension on LazyItemScope, the instance is called like a function inside a
     * lazy list item block; the body never uses the scope itself.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SettingsOutlinedActionButton(
                text = stringResource(R.string.dialog_add_platform_create_custom),
                onClick = onCreateCustom,
                soundManager = soundManager,
                modifier = Modifier.fillMaxWidth(),
            )
            // Null means no import has finished yet, so no text is drawn; remember keeps the value
            // across recompositions only while the item stays in composition.
            val importMessage = remember { mutableStateOf<String?>(null) }
            val scope = rememberCoroutineScope()
            val context = LocalContext.current
            // Registered during composition, so the import button can only launch it after this
            // call has run.
            val launcher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.OpenDocument(),
            ) { uri: Uri? ->
                if (uri == null) {
                    // A null uri means the picker was closed without a choice; nothing is imported
                    // and any earlier message stays shown.
                    return@rememberLauncherForActivityResult
                }
                // The remembered scope is cancelled when the item leaves composition, so an import
                // still running then may stop before setting a message.
                scope.launch {
                    // The use case is looked up anew for each picked file instead of being passed
                    // into this class.
                    val importUseCase = EntryPointAccessors.fromApplication(
                        context.applicationContext,
                        CustomPlatformImportEntryPoint::class.java,
                    ).importUseCase()
                    when (val result = importUseCase(uri)) {
                        is ImportCustomPlatformUseCase.ImportResult.Success -> {
                            // Example: missingPackages [a, b] gives the missing-packages string
                            // with "a, b" as its second argument, while an empty list gives the
                            // plain success string.
                            importMessage.value = if (result.missingPackages.isEmpty()) {
                                context.getString(
                                    R.string.custom_platform_import_success,
                                    result.displayName,
                                )
                            } else {
                                context.getString(
                                    R.string.custom_platform_import_missing_packages,
                                    result.displayName,
                                    result.missingPackages.joinToString(", "),
                                )
                            }
                        }
                        is ImportCustomPlatformUseCase.ImportResult.Error -> {
                            importMessage.value = context.getString(
                                R.string.custom_platform_import_error,
                                result.message,
                            )
                        }
                    }
                }
            }
            SettingsOutlinedActionButton(
                text = stringResource(R.string.custom_platform_import),
                onClick = { launcher.launch(arrayOf("application/json", "application/octet-stream", "*/*")) },
                soundManager = soundManager,
                modifier = Modifier.fillMaxWidth(),
            )
            // Whichever message was written last is shown; each new import result replaces it.
            importMessage.value?.let { message ->
                Text(
                    text = message,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
