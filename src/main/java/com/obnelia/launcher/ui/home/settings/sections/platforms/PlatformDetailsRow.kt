/*
 * Renders the secondary detail line for a platform entry in settings, choosing one of three
 * content variants (system collection, native Android, or regular emulated platform) and one of
 * two layouts. PlatformDetailsRow works out the platform id and the two kind flags once. It then
 * passes them, with the counts, to either the flowing inline content or the stacked, right-aligned
 * content. Both content functions reuse the same small pieces (aspect-ratio badge, emulator name,
 * hidden-ROM badge) and take their formatted strings from PlatformDisplayUtils. Counts are drawn
 * in the tertiary color and descriptive text in onSurfaceVariant.
 */
package com.obnelia.launcher.ui.home.settings.sections.platforms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.SystemCollections
import com.obnelia.launcher.utils.EmulatorDisplayUtils

/**
 * Secondary row showing platform details:
 * - [FlowRow layout]: all details laid out inline, wrapping as needed
 * - [Column layout]: details stacked vertically and right-aligned
 * 
 * For regular platforms: Aspect ratio / Emulator · Folder count · ROM count
 * For system collections: Collection type description · game count
 * For Android Native: description · game count
 * 
 * @param platform Platform details including emulators and folders
 * @param hiddenCount Number of hidden ROMs for this platform
 * @param useFlowLayout Use FlowRow instead of Column
 */
@Composable
fun PlatformDetailsRow(
    platform: PlatformWithDetails,
    romCount: Int,
    hiddenCount: Int,
    useFlowLayout: Boolean = false,
    modifier: Modifier = Modifier
) {
    val platformId = platform.platform.id
    // Both flags are computed here, so the two layout variants classify the platform in exactly
    // the same way.
    val isSystemCollection = SystemCollections.isSystemCollection(platformId)
    val isAndroidGames = platform.platform.isNativeAndroid
    
    // This flag only picks the container and which content function fills it. The content variant
    // itself is chosen inside, from the kind flags.
    if (useFlowLayout) {
        // Show everything in a FlowRow
        FlowRow(
            modifier = modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Each Text or badge emitted by the content becomes its own FlowRow item. Wrapping
            // therefore happens between items, with 8dp between items on a line and 4dp between
            // wrapped lines.
            PlatformDetailsContent(
                details = platform,
                platformId = platformId,
                isSystemCollection = isSystemCollection,
                isAndroidGames = isAndroidGames,
                romCount = romCount,
                hiddenCount = hiddenCount
            )
        }
    } else {
        // Stack vertically, right-aligned
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.End
        ) {
            // Each direct child of this Column becomes a separate right-aligned line. The
            // landscape content groups some items into Rows so that they share a single line.
            PlatformDetailsContentLandscape(
                details = platform,
                platformId = platformId,
                isSystemCollection = isSystemCollection,
                isAndroidGames = isAndroidGames,
                romCount = romCount,
                hiddenCount = hiddenCount
            )
        }
    }
}

/**
 * Inline content for the flow layout
 */
@Composable
private fun PlatformDetailsContent(
    details: PlatformWithDetails,
    platformId: String,
    isSystemCollection: Boolean,
    isAndroidGames: Boolean,
    romCount: Int,
    hiddenCount: Int
) {
    // The branches are tested in order, so a system collection takes the collection branch even if
    // it is also marked native Android.
    when {
        // Collections never show the hidden badge, even when hiddenCount is above zero.
        isSystemCollection -> {
            // Collections: description · game count
            val description = PlatformDisplayUtils.getSystemCollectionDescription(platformId)
            // Unlike getRomCountText, the game-count formatter receives the platform id as well as
            // the count.
            val countText = PlatformDisplayUtils.getGameCountText(platformId, romCount)
            
            Text(
                text = description,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Text(
                text = countText,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.tertiary
            )
        }
        
        // Native Android platforms show a fixed description string instead of aspect ratio,
        // emulator and folder details.
        isAndroidGames -> {
            // Android Games: Show description then app count
            Text(
                text = stringResource(R.string.platform_android_games_desc),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            val countText = PlatformDisplayUtils.getGameCountText(platformId, romCount)
            Text(
                text = countText,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.tertiary
            )
            
            // Hidden count (if any)
            HiddenCountBadge(hiddenCount)
        }
        
        else -> {
            // Regular platforms: Aspect ratio badge + Emulator name + folder count + ROM count
            AspectRatioBadge(details.platform.aspectRatio)
            // Emits nothing when no primary emulator is set, so the folder count then follows the
            // aspect-ratio badge directly.
            EmulatorNameText(details)
            // The folder count is the number of ROM folders attached to the platform. It is
            // independent of romCount.
            val folderText = PlatformDisplayUtils.getFolderCountText(details.romFolders.size)
            Text(
                text = folderText,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            val countText = PlatformDisplayUtils.getRomCountText(romCount)
            Text(
                text = countText,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.tertiary
            )
            
            // Hidden count (if any)
            HiddenCountBadge(hiddenCount)
        }
    }
}

/**
 * Content grouped into rows for the column layout
 */
@Composable
private fun PlatformDetailsContentLandscape(
    details: PlatformWithDetails,
    platformId: String,
    isSystemCollection: Boolean,
    isAndroidGames: Boolean,
    romCount: Int,
    hiddenCount: Int
) {
    // Same branch order as the flow content, so system collections again take precedence over the
    // native Android flag.
    when {
        isSystemCollection -> {
            // Collections: "Description · N games"
            val description = PlatformDisplayUtils.getSystemCollectionDescription(platformId)
            val countText = PlatformDisplayUtils.getGameCountText(platformId, romCount)
            
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The description is cut to one line with an ellipsis. The count beside it is held
                // to one line but has no ellipsis set.
                Text(
                    text = description,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = countText,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.tertiary,
                    maxLines = 1
                )
            }
        }
        
        isAndroidGames -> {
            // The description sits outside the Row, so in the parent Column it is its own line
            // above the count and hidden badge.
            Text(
                text = stringResource(R.string.platform_android_games_desc),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Android Games: Description, N games
            val countText = PlatformDisplayUtils.getGameCountText(platformId, romCount)

            // The count and the hidden badge share one line, spaced 8dp apart and centered
            // vertically.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = countText,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.tertiary
                )
                
                // Hidden count (if any)
                HiddenCountBadge(hiddenCount)
            }
            
        }
        
        else -> {
            // Regular platforms: Emulator name, then aspect ratio badge + folder count + ROM count
            EmulatorNameText(details)

            // The badge, folder count, ROM count and hidden badge share one line below the
            // emulator name. The flow layout puts the badge before the name instead.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AspectRatioBadge(aspectRatio = details.platform.aspectRatio)

                val folderText = PlatformDisplayUtils.getFolderCountText(details.romFolders.size)
                Text(
                    text = folderText,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                val countText = PlatformDisplayUtils.getRomCountText(romCount)

                Text(
                    text = countText,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.tertiary
                )

                // Hidden count (if any)
                HiddenCountBadge(hiddenCount)

            }
        }
    }
}

@Composable
private fun AspectRatioBadge(aspectRatio: Float?) {
    // formatAspectRatio receives the nullable ratio unchanged. The badge is drawn with whatever it
    // returns, including when the ratio is null.
    val ratioText = PlatformDisplayUtils.formatAspectRatio(aspectRatio)

    // A small rounded chip in the secondary-container color. The padding is applied to the Text,
    // so the Surface wraps the text with that margin.
    Surface(
        shape = RoundedCornerShape(4.dp),
        color = MaterialTheme.colorScheme.secondaryContainer
    ) {
        Text(
            text = ratioText,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
        )
    }
}

/**
 * Displays emulator information using the emulator label
 * (name resolved from package name)
 * If no emulator configured, shows nothing
 */
@Composable
private fun EmulatorText(details: PlatformWithDetails) {
    val emulator = details.primaryEmulator
    if (emulator != null) {
        val context = LocalContext.current
        val packageManager = context.packageManager
        val displayName = EmulatorDisplayUtils.getDisplayName(
            emulator.emulatorPackage,
            emulator.coreName,
            packageManager
        )
        Text(
            text = stringResource(R.string.platform_emulator_label, displayName),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

@Composable
private fun EmulatorNameText(
    details: PlatformWithDetails
) {
    // With no primary emulator the function emits nothing, so the Column loses that line and the
    // FlowRow loses that item.
    val emulator = details.primaryEmulator
    if (emulator != null) {
        // The display name is resolved from the emulator's package and core name through the
        // PackageManager of the current composition's context.
        val context = LocalContext.current
        val packageManager = context.packageManager
        val displayName = EmulatorDisplayUtils.getDisplayName(
            emulator.emulatorPackage,
            emulator.coreName,
            packageManager
        )

        // Held to one ellipsized line so that a long emulator name never wraps onto extra lines in
        // either layout.
        Text(
            text = displayName,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Displays hidden ROM count with an icon if there are any hidden ROMs
 */
@Composable
private fun HiddenCountBadge(hiddenCount: Int) {
    // Zero or negative counts emit nothing, so callers can pass the count straight through without
    // checking it first.
    if (hiddenCount > 0) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 12dp icon carries no content description, so screen readers rely on the count
            // text beside it.
            Icon(
                imageVector = Icons.Filled.VisibilityOff,
                contentDescription = null, // Decorative
                modifier = Modifier.size(12.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The count is formatted into the platform_hidden_count string resource and styled
            // like the surrounding descriptive text.
            Text(
                text = stringResource(R.string.platform_hidden_count, hiddenCount),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
