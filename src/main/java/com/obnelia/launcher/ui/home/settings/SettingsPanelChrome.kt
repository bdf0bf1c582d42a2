package com.obnelia.launcher.ui.home.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.designsystem.style.LauncherSettingsSurface
import com.obnelia.launcher.ui.designsystem.style.SettingsSurfaceRole
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick

/**
 * Where focus goes when it leaves the settings content to the left: the section rail (or tab
 * strip). Null outside the settings panel.
 */
val LocalSettingsNavEscapeFocusRequester = staticCompositionLocalOf<FocusRequester?> { null }

/** The outer card of the settings panel. */
@Composable
fun SettingsOuterCard(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    LauncherSettingsSurface(
        role = SettingsSurfaceRole.Panel,
        modifier = modifier,
        shape = RoundedCornerShape(SettingsLayoutDefaults.CardCornerRadius),
    ) {
        Box(modifier = Modifier.fillMaxSize().padding(SettingsLayoutDefaults.CardInnerPadding), content = content)
    }
}

/** The pane that holds the selected section. */
@Composable
fun SettingsContentSurface(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    LauncherSettingsSurface(
        role = SettingsSurfaceRole.ContentPane,
        modifier = modifier,
        shape = RoundedCornerShape(SettingsLayoutDefaults.CardCornerRadius),
    ) {
        Box(modifier = Modifier.fillMaxSize().padding(SettingsLayoutDefaults.CardInnerPadding), content = content)
    }
}

/** Back button and panel title above the side rail. */
@Composable
fun SettingsRailHeader(
    title: String,
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    SettingsPanelTitle(title, onNavigateBack, modifier.fillMaxWidth().padding(bottom = 8.dp))
}

/** Back button and panel title beside the top tab strip. */
@Composable
fun SettingsPortraitHeader(
    title: String,
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    SettingsPanelTitle(title, onNavigateBack, modifier)
}

@Composable
private fun SettingsPanelTitle(title: String, onNavigateBack: () -> Unit, modifier: Modifier) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Touch only: the gamepad leaves the panel with B / Back.
        IconButton(onClick = onNavigateBack, modifier = Modifier.focusProperties { canFocus = false }) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.settings_back),
            )
        }
        Text(
            text = title,
            style = MaterialTheme.typography.titleLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * One section entry of the rail or tab strip. The selected entry takes [focusRequester]; moving
 * right from an entry enters the content.
 */
@Composable
internal fun SettingsNavItem(
    section: SettingsSection,
    isSelected: Boolean,
    focusRequester: FocusRequester?,
    cornerPercent: Int,
    contentFocusRequester: FocusRequester,
    soundManager: SoundManager,
    onClick: () -> Unit,
    maxLines: Int,
) {
    val isCompact = LocalConfiguration.current.isCompactSettingsNav()
    val shape = RoundedCornerShape(cornerPercent)
    LauncherSettingsSurface(
        role = SettingsSurfaceRole.NavItem,
        selected = isSelected,
        modifier = Modifier
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .focusProperties { right = contentFocusRequester }
            .settingsInteractiveClick(soundManager = soundManager, shape = shape, onClick = onClick),
        shape = shape,
    ) {
        val label = stringResource(section.labelResId)
        with(SettingsNavItemContent(isCompact, section, isSelected, label, maxLines)) { Content() }
    }
}

/** Vertical list of the settings sections. */
@Composable
fun SettingsNavRail(
    selectedSection: SettingsSection,
    onSectionSelected: (SettingsSection) -> Unit,
    contentFocusRequester: FocusRequester,
    railFocusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    val soundManager = LocalSoundManager.current
    val sections = SettingsSection.entries
    LazyColumn(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(SettingsLayoutDefaults.ItemSpacing / 2),
    ) {
        items(sections.size) { index ->
            val section = sections[index]
            SettingsNavItem(
                section,
                section == selectedSection,
                if (section == selectedSection) railFocusRequester else null,
                20,
                contentFocusRequester,
                soundManager,
                NavRailSelectAction(onSectionSelected, section),
                2,
            )
        }
    }
}

/** Horizontal strip of the settings sections, used by the top-rail layout. */
@Composable
fun SettingsHorizontalTabs(
    selectedSection: SettingsSection,
    onSectionSelected: (SettingsSection) -> Unit,
    contentFocusRequester: FocusRequester,
    railFocusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    val soundManager = LocalSoundManager.current
    val sections = SettingsSection.entries
    val tabItem = HorizontalTabItem(
        sections,
        selectedSection,
        railFocusRequester,
        contentFocusRequester,
        soundManager,
        onSectionSelected,
    )
    LazyRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(SettingsLayoutDefaults.ItemSpacing / 2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        items(sections.size) { index -> with(tabItem) { Content(index) } }
    }
}

/**
 * Section position indicator beside the rail: a thumb at [selectedIndex] of [itemCount] slots.
 * Tapping the track selects the section of the tapped slot.
 */
@Composable
fun SettingsScrollbar(
    selectedIndex: Int,
    itemCount: Int,
    onSectionSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    if (itemCount <= 0) return
    val colors = MaterialTheme.colorScheme
    BoxWithConstraints(
        modifier = modifier
            .background(
                colors.onSurface.copy(alpha = SettingsLayoutDefaults.ScrollbarTrackAlpha),
                RoundedCornerShape(50),
            )
            .pointerInput(itemCount) {
                detectTapGestures { offset ->
                    val slot = (offset.y / size.height * itemCount).toInt().coerceIn(0, itemCount - 1)
                    onSectionSelected(slot)
                }
            },
    ) {
        val slotHeight = maxHeight / itemCount
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(slotHeight)
                .offset(y = slotHeight * selectedIndex.coerceIn(0, itemCount - 1))
                .background(
                    colors.primary.copy(alpha = SettingsLayoutDefaults.SelectedBorderAlpha),
                    RoundedCornerShape(50),
                ),
        )
    }
}
