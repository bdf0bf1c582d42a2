package com.obnelia.launcher.ui.setup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.obnelia.launcher.R
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.IconButton
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.ui.home.settings.RomRootItem
import com.obnelia.launcher.ui.home.settings.SettingsFooterShortcutHost

/** Footer shortcut host of the onboarding window being shown; null for an outgoing window. */
internal val LocalOnboardingFooterHost = staticCompositionLocalOf<SettingsFooterShortcutHost?> { null }

/**
 * Header of an onboarding step: icon, journey stage (with the step within it when given), title
 * and description. [actions] sit at the end of the title row.
 */
@Composable
fun OnboardingStepHeader(
    stage: OnboardingJourneyStage,
    title: String,
    description: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    currentStep: Int? = null,
    totalSteps: Int? = null,
    titleMaxLines: Int = Int.MAX_VALUE,
    descriptionMaxLines: Int = Int.MAX_VALUE,
    actions: (@Composable RowScope.() -> Unit)? = null,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.onboarding_header_spacing)),
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(dimensionResource(R.dimen.onboarding_header_icon_size)),
            tint = MaterialTheme.colorScheme.primary,
        )
        Column(modifier = Modifier.weight(1f)) {
            // Stage n of the journey; the step within the stage follows when the caller has one.
            val stageText = buildString {
                append(stringResource(stage.labelRes))
                append(" · ${stage.position}/${OnboardingJourneyStage.total}")
                if (currentStep != null && totalSteps != null) append(" · $currentStep/$totalSteps")
            }
            Text(
                text = stageText,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary,
            )
            Text(
                text = title,
                style = MaterialTheme.typography.headlineSmall,
                maxLines = titleMaxLines,
                overflow = TextOverflow.Ellipsis,
            )
            if (description.isNotEmpty()) {
                Text(
                    text = description,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = descriptionMaxLines,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        if (actions != null) {
            Row(verticalAlignment = Alignment.CenterVertically, content = actions)
        }
    }
}

/**
 * Footer buttons of an onboarding step. The back action sits at the start; the tertiary,
 * secondary and primary actions follow at the end, primary last. A null action is not shown.
 */
@Composable
fun OnboardingStepFooter(
    primaryAction: OnboardingFooterAction? = null,
    secondaryAction: OnboardingFooterAction? = null,
    tertiaryAction: OnboardingFooterAction? = null,
    backAction: OnboardingFooterAction? = null,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.onboarding_content_spacing)),
    ) {
        backAction?.let { OnboardingFooterButton(it, FooterButtonKind.Text) }
        Spacer(modifier = Modifier.weight(1f))
        tertiaryAction?.let { OnboardingFooterButton(it, FooterButtonKind.Text) }
        secondaryAction?.let { OnboardingFooterButton(it, FooterButtonKind.Outlined) }
        primaryAction?.let { OnboardingFooterButton(it, FooterButtonKind.Filled) }
    }
}

private enum class FooterButtonKind { Filled, Outlined, Text }

@Composable
private fun OnboardingFooterButton(action: OnboardingFooterAction, kind: FooterButtonKind) {
    val modifier = action.focusRequester?.let { Modifier.focusRequester(it) } ?: Modifier
    val content: @Composable RowScope.() -> Unit = {
        action.icon?.let {
            Icon(imageVector = it, contentDescription = null)
            Spacer(modifier = Modifier.size(dimensionResource(R.dimen.onboarding_content_spacing)))
        }
        Text(text = action.label)
    }
    when (kind) {
        FooterButtonKind.Filled ->
            Button(onClick = action.onClick, enabled = action.enabled, modifier = modifier, content = content)
        FooterButtonKind.Outlined ->
            OutlinedButton(onClick = action.onClick, enabled = action.enabled, modifier = modifier, content = content)
        FooterButtonKind.Text ->
            TextButton(onClick = action.onClick, enabled = action.enabled, modifier = modifier, content = content)
    }
}

/**
 * Body of an onboarding step: the step's content above its [footer]. The content scrolls unless
 * [scrollable] is false; [expanded] or [fillHeight] let the body take the full height.
 */
@Composable
fun OnboardingStepBody(
    modifier: Modifier = Modifier,
    expanded: Boolean = false,
    fillHeight: Boolean = false,
    scrollable: Boolean = true,
    footer: @Composable () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    val takesHeight = expanded || fillHeight
    Column(
        modifier = modifier
            .fillMaxWidth()
            .then(if (takesHeight) Modifier.fillMaxHeight() else Modifier)
            .padding(dimensionResource(R.dimen.onboarding_content_padding)),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.onboarding_header_spacing)),
    ) {
        val contentModifier = Modifier
            .fillMaxWidth()
            .then(if (takesHeight) Modifier.weight(1f) else Modifier)
            .then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier)
        Column(
            modifier = contentModifier,
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.onboarding_content_spacing)),
            content = content,
        )
        footer()
    }
}

/** The row of choice cards in a step: full width and at least [minHeight] tall. */
internal fun onboardingCardRegion(minHeight: Dp): Modifier = Modifier.fillMaxWidth().heightIn(min = minHeight)

/** A centred icon and message shown while a list has no entries yet. */
@Composable
internal fun DashedEmptyState(
    message: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.padding(dimensionResource(R.dimen.onboarding_empty_padding)),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.onboarding_content_spacing)),
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(dimensionResource(R.dimen.onboarding_no_roms_icon_size)),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(text = message, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** One chosen ROM folder in the library step, with a button that removes it. */
@Composable
internal fun RomRootSetupItem(
    rom: RomRootItem,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.onboarding_content_spacing)),
    ) {
        Icon(
            imageVector = Icons.Default.Folder,
            contentDescription = null,
            modifier = Modifier.size(dimensionResource(R.dimen.onboarding_list_icon_size)),
            tint = MaterialTheme.colorScheme.primary,
        )
        Text(
            text = rom.displayPath,
            style = MaterialTheme.typography.bodyLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        IconButton(onClick = onRemove) {
            Icon(imageVector = Icons.Default.Close, contentDescription = null)
        }
    }
}
