package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.components.GamepadOutlinedTextField
import com.obnelia.launcher.ui.home.settings.CollectionEditorTab
import com.obnelia.launcher.ui.home.settings.SettingsChipItem
import com.obnelia.launcher.ui.home.settings.SettingsModal
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.settings.SettingsTab
import com.obnelia.launcher.ui.home.settings.SettingsTabbedSection
import com.obnelia.launcher.ui.home.viewmodels.EditPlatformViewModel
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import kotlinx.coroutines.launch

/** Identity of a game inside a collection: the same ROM id can exist on two platforms. */
internal fun collectionGameKey(game: RomEntry): String = "${game.platformId}:${game.id}"

/**
 * Settings screen that creates a collection ([isCreationMode]) or edits [collection]: its name
 * and description on the Info tab, its games and their order on the Games tab. Save goes through
 * performSaveCollection and closes the editor through [onCancel] once it succeeded.
 */
@Composable
fun EditCollectionScreen(
    collection: UserCollection?,
    isCreationMode: Boolean,
    selectedTab: CollectionEditorTab,
    onTabSelected: (CollectionEditorTab) -> Unit,
    onCancel: () -> Unit,
    soundManager: SoundManager,
    tabNavigationButtons: SettingsTabNavigationButtons,
) {
    val editPlatformViewModel: EditPlatformViewModel = hiltViewModel()
    val scope = rememberCoroutineScope()
    val name = remember(collection?.id) { mutableStateOf(collection?.name.orEmpty()) }
    val description = remember(collection?.id) { mutableStateOf(collection?.description.orEmpty()) }
    val orderedGames = remember(collection?.id) { mutableStateOf<List<RomEntry>>(emptyList()) }
    val originalGames = remember(collection?.id) { mutableStateOf<List<RomEntry>>(emptyList()) }
    val showAddGamesDialog = remember { mutableStateOf(false) }
    val isSaving = remember { mutableStateOf(false) }
    val saveErrorMessage = remember { mutableStateOf<String?>(null) }
    val saveFailedMessage = stringResource(R.string.dialog_add_platform_error)
    val platformDisplayNames = editPlatformViewModel.platformDisplayNames.collectAsState().value

    // An existing collection starts from its stored games, in the user's order.
    LaunchedEffect(collection?.id) {
        if (!isCreationMode && collection != null) {
            val games = editPlatformViewModel.getCollectionGamesForUserOrder(collection.id)
            originalGames.value = games
            orderedGames.value = games
        }
    }

    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SettingsTabbedSection(
            selectedTab = selectedTab,
            tabs = listOf(
                SettingsTab(stringResource(R.string.collection_editor_tab_info), selectedTab == CollectionEditorTab.Info) {
                    onTabSelected(CollectionEditorTab.Info)
                },
                SettingsTab(stringResource(R.string.collection_editor_tab_games), selectedTab == CollectionEditorTab.Games) {
                    onTabSelected(CollectionEditorTab.Games)
                },
            ),
            tabNavigationButtons = tabNavigationButtons,
            modifier = Modifier.weight(1f),
        ) { tab ->
            LazyColumn(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                when (tab) {
                    CollectionEditorTab.Info -> {
                        item {
                            GamepadOutlinedTextField(
                                value = name.value,
                                onValueChange = { name.value = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text(stringResource(R.string.collection_editor_name)) },
                                singleLine = true,
                            )
                        }
                        item {
                            GamepadOutlinedTextField(
                                value = description.value,
                                onValueChange = { description.value = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text(stringResource(R.string.collection_editor_description)) },
                            )
                        }
                        if (!isCreationMode && collection != null) {
                            item {
                                SettingsOutlinedActionButton(
                                    text = stringResource(R.string.collection_editor_delete),
                                    onClick = {
                                        scope.launch {
                                            editPlatformViewModel.deleteCollection(collection.id)
                                            onCancel()
                                        }
                                    },
                                    soundManager = soundManager,
                                    modifier = Modifier.fillMaxWidth(),
                                    color = MaterialTheme.colorScheme.error,
                                )
                            }
                        }
                    }

                    CollectionEditorTab.Games -> {
                        item {
                            SettingsOutlinedActionButton(
                                text = stringResource(R.string.collection_editor_add_games),
                                onClick = { showAddGamesDialog.value = true },
                                soundManager = soundManager,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                        val games = orderedGames.value
                        if (games.isEmpty()) {
                            item {
                                Text(
                                    text = stringResource(R.string.collection_editor_empty),
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                        itemsIndexed(games) { index, game ->
                            Surface(shape = MaterialTheme.shapes.medium, tonalElevation = 1.dp) {
                                GameEntryRow(
                                    game = game,
                                    platformDisplayNames = platformDisplayNames,
                                    soundManager = soundManager,
                                    onMoveGameUp = { from ->
                                        orderedGames.value = moveGameInCollectionList(orderedGames.value, from, from - 1)
                                    },
                                    index = index,
                                    canMoveUp = index > 0,
                                    onMoveGameDown = { from ->
                                        orderedGames.value = moveGameInCollectionList(orderedGames.value, from, from + 1)
                                    },
                                    canMoveDown = index < games.lastIndex,
                                    onRemoveGame = { removed ->
                                        orderedGames.value = orderedGames.value.filter {
                                            collectionGameKey(it) != collectionGameKey(removed)
                                        }
                                    },
                                )()
                            }
                        }
                    }
                }
            }
        }

        saveErrorMessage.value?.let { message ->
            Text(text = message, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
        }

        FormActionButtons(
            onCancel = onCancel,
            onSave = {
                if (!isSaving.value) {
                    isSaving.value = true
                    scope.launch {
                        performSaveCollection(
                            saveErrorMessage = saveErrorMessage,
                            isCreatingCollection = isCreationMode,
                            model = editPlatformViewModel,
                            collection = collection,
                            name = name,
                            description = description,
                            orderedGames = orderedGames,
                            originalGames = originalGames,
                            onCancel = onCancel,
                            saveFailedMessage = saveFailedMessage,
                            isSaving = isSaving,
                        )
                    }
                }
            },
            saveButtonText = stringResource(R.string.dialog_add_platform_save),
            saveEnabled = name.value.isNotBlank() && !isSaving.value,
            soundManager = soundManager,
        )
    }

    if (showAddGamesDialog.value) {
        val dialogs = remember(soundManager, editPlatformViewModel) {
            EditCollectionScreenDialogs(showAddGamesDialog, orderedGames, soundManager, editPlatformViewModel)
        }
        dialogs()
    }
}

/**
 * Searches the visible games and lets the user tick several of them; [onAdd] receives the ticked
 * games, and games already in the collection ([existingGames]) are shown ticked and cannot be
 * ticked off here.
 */
@Composable
internal fun AddGamesToCollectionDialog(
    existingGames: List<RomEntry>,
    onDismiss: () -> Unit,
    onAdd: (List<RomEntry>) -> Unit,
    soundManager: SoundManager,
    editPlatformViewModel: EditPlatformViewModel,
) {
    val query = remember { mutableStateOf("") }
    val results = remember { mutableStateOf<List<RomEntry>>(emptyList()) }
    val selected = remember { mutableStateListOf<RomEntry>() }
    val existingKeys = remember(existingGames) { existingGames.map(::collectionGameKey).toSet() }

    LaunchedEffect(query.value) {
        results.value = editPlatformViewModel.searchGames(query.value.trim())
    }

    SettingsModal {
        GamepadOverlayShell(onDismiss = onDismiss) { requestDismiss ->
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    text = stringResource(R.string.collection_editor_add_games),
                    style = MaterialTheme.typography.titleLarge,
                )
                GamepadOutlinedTextField(
                    value = query.value,
                    onValueChange = { query.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.collection_editor_search)) },
                    singleLine = true,
                )
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().heightIn(max = 360.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    itemsIndexed(results.value) { _, game ->
                        val key = collectionGameKey(game)
                        val alreadyIn = key in existingKeys
                        val isSelected = alreadyIn || selected.any { collectionGameKey(it) == key }
                        SettingsChipItem(
                            label = game.customName ?: game.displayName,
                            checked = isSelected,
                            onClick = {
                                if (selected.any { collectionGameKey(it) == key }) {
                                    selected.removeAll { collectionGameKey(it) == key }
                                } else {
                                    selected.add(game)
                                }
                            },
                            soundManager = soundManager,
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !alreadyIn,
                        )
                    }
                }
                FormActionButtons(
                    onCancel = requestDismiss,
                    onSave = {
                        onAdd(selected.toList())
                        requestDismiss()
                    },
                    saveButtonText = stringResource(R.string.collection_editor_add_games),
                    saveEnabled = selected.isNotEmpty(),
                    soundManager = soundManager,
                )
            }
        }
    }
}
