/*
 * Renders the scraping-providers settings tab as a scrollable list of provider cards, one per id
 * in the caller's provider order. Each card shows whether its provider is configured and enabled,
 * and offers reorder arrows, an enable switch and, for two providers, a settings button. The tab
 * holds no provider data of its own. Reordering, toggling, saving keys and logging in all go back
 * to the caller through callbacks, and the caller supplies the updated lists and maps on the next
 * recomposition. Only two local flags live here; they control which settings dialog, SteamGridDB
 * or ScreenScraper, is open as a modal over the list.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.BuildConfig
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.designsystem.style.LauncherSettingsSurface
import com.obnelia.launcher.ui.designsystem.style.SettingsSurfaceRole
import com.obnelia.launcher.ui.home.settings.SettingsModal
import com.obnelia.launcher.ui.home.settings.SettingsSwitch
import com.obnelia.launcher.ui.home.settings.navigation.settingsFocusNode
import com.obnelia.launcher.ui.modifiers.bringIntoViewOnChildFocus
import com.obnelia.launcher.ui.modifiers.gamepadScroll
import com.obnelia.launcher.ui.modifiers.settingsCircleInteractiveFocus

/**
 * Stateless apart from the two dialog flags. The caller must apply each callback's change to
 * providerOrder, providerEnabled and the credential values, or the list will not change. The
 * suspend validators are not called here; they are passed to the dialogs, which run them.
 */
@Composable
fun ProvidersScrapingTab(
    providerOrder: List<String>,
    providerEnabled: Map<String, Boolean>,
    steamGridDbApiKey: String?,
    screenScraperUsername: String?,
    screenScraperRegionPriority: List<String>,
    onMoveProviderUp: (String) -> Unit,
    onMoveProviderDown: (String) -> Unit,
    onToggleProviderEnabled: (String, Boolean) -> Unit,
    onSaveApiKey: (String) -> Unit,
    validateSteamGridDbApiKey: suspend (String) -> Result<Unit>,
    onScreenScraperLogin: (String, String) -> Unit,
    onScreenScraperLogout: () -> Unit,
    onSetScreenScraperRegionPriority: (List<String>) -> Unit,
    validateScreenScraperCredentials: suspend (String, String) -> Boolean,
    soundManager: SoundManager,
    modifier: Modifier = Modifier,
    firstItemFocusRequester: FocusRequester? = null,
    firstItemNodeId: String? = null,
) {
    // Both flags survive recomposition but are lost if the composable leaves the composition. They
    // are independent, so nothing here stops both dialogs being open together if both were set.
    var showSteamGridDbDialog by remember { mutableStateOf(false) }
    var showScreenScraperDialog by remember { mutableStateOf(false) }

    // Access default API key from BuildConfig to check if IGDB is configured
    val defaultIgdbApiKey = BuildConfig.IGDB_API_KEY

    // Build provider list with dynamic configuration status
    val providers =
        remember(providerOrder, providerEnabled, steamGridDbApiKey, screenScraperUsername) {
            // Each id maps to a display record in the same order, so the list order is exactly
            // providerOrder. A provider missing from providerEnabled counts as enabled. For
            // example, with providerEnabled = {"igdb": false}, every other provider is on. Unknown
            // ids still get a card: the raw id is the name, the description is empty, and they are
            // never configured. SteamGridDB counts as configured when a non-blank key is stored,
            // ScreenScraper when a username is stored, and IGDB when the build-time key is
            // non-blank.
            providerOrder.map { providerId ->
                when (providerId) {
                    "steamgriddb" ->
                        ProviderInfo(
                            id = providerId,
                            name = "SteamGridDB",
                            isConfigured = !steamGridDbApiKey.isNullOrBlank(),
                            isEnabled = providerEnabled[providerId] ?: true,
                            description = "Community artwork database. Best for modern games.",
                            hasSettings = true,
                        )
                    "thegamesdb" ->
                        ProviderInfo(
                            id = providerId,
                            name = "TheGamesDB",
                            isConfigured = true,
                            isEnabled = providerEnabled[providerId] ?: true,
                            description = "Curated game database. Good for classic games.",
                        )
                    "igdb" ->
                        ProviderInfo(
                            id = providerId,
                            name = "IGDB",
                            isConfigured = defaultIgdbApiKey.isNotBlank(),
                            isEnabled = providerEnabled[providerId] ?: true,
                            description = "Comprehensive game database. High quality cover art.",
                        )
                    "screenscraper" ->
                        ProviderInfo(
                            id = providerId,
                            name = "ScreenScraper.fr",
                            isConfigured = !screenScraperUsername.isNullOrBlank(),
                            isEnabled = providerEnabled[providerId] ?: true,
                            description = "ROM-based matching. Best for retro games.",
                            hasSettings = true,
                        )
                    else ->
                        ProviderInfo(
                            id = providerId,
                            name = providerId,
                            isConfigured = false,
                            isEnabled = providerEnabled[providerId] ?: true,
                            description = "",
                        )
                }
            }
        }

    // The same state object drives the LazyColumn and the gamepadScroll modifier, so controller
    // scrolling and list scrolling stay in step.
    val listState = rememberLazyListState()

    LazyColumn(
        modifier = modifier
            .padding(16.dp)
            .gamepadScroll(listState),
        state = listState,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The header is its own lazy item, so provider cards start at list position 1. The index
        // passed to each card comes from itemsIndexed, though, and still counts providers from 0.
        item {
            Text(
                text = stringResource(R.string.scraping_providers_subtitle),
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Bold,
            )
        }

        // isFirst and isLast disable the arrows at the ends. With four providers, index 0 cannot
        // move up and index 3 cannot move down. Only SteamGridDB and ScreenScraper get a settings
        // callback, which opens their dialog; all others get null. The external focus requester
        // and node id go only to the first provider's card, so initial focus lands on its switch.
        itemsIndexed(providers) { index, provider ->
            ProviderCard(
                provider = provider,
                isFirst = index == 0,
                isLast = index == providers.size - 1,
                onMoveUp = { onMoveProviderUp(provider.id) },
                onMoveDown = { onMoveProviderDown(provider.id) },
                onToggleEnabled = { enabled -> onToggleProviderEnabled(provider.id, enabled) },
                onSettingsClick =
                    when (provider.id) {
                        "steamgriddb" -> { -> showSteamGridDbDialog = true }
                        "screenscraper" -> { -> showScreenScraperDialog = true }
                        else -> null
                    },
                soundManager = soundManager,
                firstActionFocusRequester = if (index == 0) firstItemFocusRequester else null,
                firstActionNodeId = if (index == 0) firstItemNodeId else null,
            )
        }
    }

    // The dialog is drawn outside the LazyColumn, so it is not scrolled or recycled with the list.
    // Saving forwards the key and then closes the dialog. Dismissing closes it without saving
    // anything.
    if (showSteamGridDbDialog) {
        SettingsModal {
            SteamGridDbSettingsDialog(
                currentApiKey = steamGridDbApiKey,
                onDismiss = { showSteamGridDbDialog = false },
                onSave = { apiKey ->
                    onSaveApiKey(apiKey)
                    showSteamGridDbDialog = false
                },
                onValidate = validateSteamGridDbApiKey,
            )
        }
    }

    // The login, logout and region callbacks are passed straight through and do not clear the flag
    // here. Only onDismiss closes this dialog, so it stays open after a login or logout unless the
    // dialog itself calls onDismiss.
    if (showScreenScraperDialog) {
        SettingsModal {
            ScreenScraperSettingsDialog(
                username = screenScraperUsername,
                regionPriority = screenScraperRegionPriority,
                onDismiss = { showScreenScraperDialog = false },
                onLogin = onScreenScraperLogin,
                onLogout = onScreenScraperLogout,
                onSetRegionPriority = onSetScreenScraperRegionPriority,
                validateCredentials = validateScreenScraperCredentials,
                soundManager = soundManager)
        }
    }
}

/**
 * Draws one provider row: status icon, name and subtitle, reorder arrows, an optional settings
 * button, and the enable switch. The card keeps no state; every action goes out through the
 * lambdas it is given.
 */
@Composable
private fun ProviderCard(
    provider: ProviderInfo,
    isFirst: Boolean,
    isLast: Boolean,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onToggleEnabled: (Boolean) -> Unit,
    onSettingsClick: (() -> Unit)? = null,
    soundManager: SoundManager,
    modifier: Modifier = Modifier,
    firstActionFocusRequester: FocusRequester? = null,
    firstActionNodeId: String? = null,
) {
    // bringIntoViewOnChildFocus lets gamepad focus moving onto any button inside the card scroll
    // that card into view in the list.
    LauncherSettingsSurface(
        role = SettingsSurfaceRole.Section,
        modifier = modifier.fillMaxWidth().bringIntoViewOnChildFocus(),
        shape = RoundedCornerShape(12.dp),
    ) {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = 12.dp,
                        vertical = 8.dp,
                    ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Status indicator
            Icon(
                imageVector =
                    if (provider.isConfigured) {
                        // The icon, its content description and its tint all follow isConfigured
                        // alone, so a disabled provider can still show the green check.
                        Icons.Filled.CheckCircle
                    } else {
                        Icons.Filled.Warning
                    },
                contentDescription =
                    stringResource(
                        if (provider.isConfigured) {
                            R.string.scraping_provider_configured_status
                        } else {
                            R.string.scraping_provider_not_configured
                        },
                    ),
                modifier = Modifier.size(20.dp),
                tint =
                    if (provider.isConfigured) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.error
                    },
            )

            Spacer(modifier = Modifier.width(12.dp))

            // Provider info
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = provider.name,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                // Disabled takes priority over everything else. An unconfigured but disabled
                // provider shows the disabled text. An enabled, unconfigured one shows the
                // not-configured text instead of its description.
                Text(
                    text =
                        if (!provider.isEnabled) {
                            stringResource(R.string.scraping_provider_disabled_desc)
                        } else if (provider.isConfigured) {
                            provider.description
                        } else {
                            stringResource(R.string.scraping_provider_not_configured)
                        },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // Reorder buttons
            Row {
                // The selection sound plays before the move callback. When enabled is false, the
                // button ignores clicks, so no sound plays either.
                IconButton(
                    onClick = { soundManager.playSelectionSound(); onMoveUp() },
                    modifier = Modifier.size(32.dp).settingsCircleInteractiveFocus(soundManager),
                    enabled = !isFirst,
                ) {
                    Icon(
                        Icons.Filled.KeyboardArrowUp,
                        contentDescription = stringResource(R.string.scraping_move_up),
                        modifier = Modifier.size(20.dp),
                    )
                }

                // Mirrors the up button; it is disabled on the last card so the caller is never
                // asked to move past the end.
                IconButton(
                    onClick = { soundManager.playSelectionSound(); onMoveDown() },
                    modifier = Modifier.size(32.dp).settingsCircleInteractiveFocus(soundManager),
                    enabled = !isLast,
                ) {
                    Icon(
                        Icons.Filled.KeyboardArrowDown,
                        contentDescription = stringResource(R.string.scraping_move_down),
                        modifier = Modifier.size(20.dp),
                    )
                }
            }

            // Settings button
            if (provider.hasSettings && onSettingsClick != null) {
                // The button appears only when the record says the provider has settings and a
                // callback was supplied. A provider flagged hasSettings with a null callback shows
                // no button.
                IconButton(
                    onClick = { soundManager.playSelectionSound(); onSettingsClick() },
                    modifier = Modifier.size(32.dp).settingsCircleInteractiveFocus(soundManager),
                ) {
                    Icon(
                        Icons.Filled.Settings,
                        contentDescription = stringResource(R.string.provider_configure, provider.name),
                        modifier = Modifier.size(20.dp),
                    )
                }
            }

            // Fixed gap before the switch, so the switch stays at the row's end whether or not the
            // settings button is present.
            Spacer(modifier = Modifier.width(12.dp))

            // On-off switch
            SettingsSwitch(
                checked = provider.isEnabled,
                onCheckedChange = onToggleEnabled,
                soundManager = soundManager,
                modifier =
                    Modifier.then(
                        if (firstActionFocusRequester != null &&
                            !firstActionNodeId.isNullOrBlank()
                        ) {
                            // The focus hooks are attached only when both values are usable. A
                            // non-null requester with a null or blank node id gets neither the
                            // requester nor the focus node.
                            Modifier
                                .focusRequester(firstActionFocusRequester)
                                .settingsFocusNode(firstActionNodeId)
                        } else {
                            // An empty Modifier leaves the switch with its default focus behaviour
                            // on every card except the designated first one.
                            Modifier
                        },
                    ),
            )
        }
    }
}
