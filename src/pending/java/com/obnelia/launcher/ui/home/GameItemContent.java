/*
 * Draws one row of a lazy game list and lets the user toggle that game's selection. The list calls
 * invoke with an item scope, an index, a composer and change flags. The game at that index is
 * checked against selectedKeys, and a full-width Surface is drawn holding a two-line title column
 * and a Checkbox. The Surface click goes through soundFeedback, and the Checkbox change goes to
 * its own handler. Both handlers write the result of toggleSelectedGame back into selectedGames,
 * and the next composition reflects the change only through the selectedKeys passed in at
 * construction.
 */
package com.obnelia.launcher.ui.home;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.foundation.shape.CornerBasedShape;
import androidx.compose.material3.CheckboxKt;
import androidx.compose.material3.MaterialTheme;
import androidx.compose.material3.SurfaceKt;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Applier;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.style.TextOverflow;
import androidx.compose.ui.unit.Dp;

import com.obnelia.launcher.audio.SoundManager;
import com.obnelia.launcher.data.entities.RomEntry;
import com.obnelia.launcher.ui.modifiers.SoundModifiersKt;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// One row of the add-games dialog; tapping the row or its checkbox toggles the game's selection.
public final class GameItemContent extends Lambda implements Function4 {
    /**
     * Indexed by the list position on each call; get is called without a bounds check, so an index
     * past the end throws.
     */
    final List<RomEntry> items;
    /**
     * Holds collectionGameKey values; membership alone decides whether a row's checkbox shows as
     * checked. Nothing here writes to this set.
     */
    final Set<String> selectedKeys;
    final SoundManager soundManager;
    /**
     * The only state this class writes; both handlers replace its whole value rather than mutating
     * the list in place.
     */
    final MutableState<List<RomEntry>> selectedGames;

    public GameItemContent(List<RomEntry> items, Set<String> selectedKeys, SoundManager soundManager, MutableState<List<RomEntry>> selectedGames) {
        // Declares four parameters, matching scope, index, composer and change flags.
        super(4);
        this.items = items;
        this.selectedKeys = selectedKeys;
        this.soundManager = soundManager;
        this.selectedGames = selectedGames;
    }

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        // Generic entry point: unboxes index and flags and forwards to the typed overload, so
        // arguments of any other type fail with a cast exception.
        invoke((LazyItemScope) scope, ((Number) index).intValue(), (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
        int dirty;
        // When the caller's flags say nothing about scope, the composer is asked whether it
        // changed and the answer is folded into dirty.
        if ((changed & 6) == 0) {
            dirty = changed | (composer.changed(scope) ? 4 : 2);
        } else {
            dirty = changed;
        }
        // The same check for index, so a row shifted to a new position counts as changed.
        if ((changed & 48) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // Runs the body only when the dirty flags or the composer require it; otherwise control
        // falls through to skipToGroupEnd and the previous output is kept.
        if (composer.shouldExecute((dirty & 147) != 146, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)");
            }
            // The game is read fresh from items on every execution, so reordering the list changes
            // which game this index shows.
            final RomEntry rom = this.items.get(index);
            composer.startReplaceGroup(1695488712);
            ComposerKt.sourceInformation(composer, "C*840@37457L6,843@37653L143,846@37831L1963,838@37331L2463:EditCollectionScreen.kt#e2e97a");
            // isSelected is computed once per composition of the row, so the checkbox shows the
            // selection as it stood when selectedKeys was supplied.
            String key = EditCollectionScreenKt.collectionGameKey(rom);
            final boolean isSelected = this.selectedKeys.contains(key);
            float tonalElevation = Dp.constructor_impl(1);
            CornerBasedShape medium = MaterialTheme.INSTANCE.getShapes(composer, MaterialTheme.$stable).getMedium();
            Modifier modifier = SizeKt.fillMaxWidth$default(Modifier.Companion_2, 0.0F, 1, null);
            // Copied into a final local so the anonymous handlers below can capture it.
            final MutableState<List<RomEntry>> selectedGames = this.selectedGames;
            // The click handler is remembered per game.
            composer.startReplaceGroup(-1192220605);
            // The click handler is rebuilt only when the game object differs from the last
            // composition or nothing is stored yet. For example, if index 3 showed game A and now
            // shows game B, changed(rom) is true and a new handler bound to B replaces the old
            // one; if A stays at index 3, the same handler instance is reused.
            boolean romChanged = composer.changed(rom);
            Object onClick = composer.rememberedValue();
            if (romChanged || onClick == Composer.Companion_2.getEmpty()) {
                onClick = new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // Reads selectedGames at click time, not at composition time, so two quick
                        // taps each toggle against the latest list.
                        selectedGames.setValue(EditCollectionScreenKt.toggleSelectedGame(selectedGames.getValue(), rom));
                        return Unit.INSTANCE;
                    }
                };
                composer.updateRememberedValue(onClick);
            }
            composer.endReplaceGroup();
            // The remembered click handler and soundManager are passed to soundFeedback, which
            // builds the modifier the Surface receives.
            Modifier soundFeedback = SoundModifiersKt.soundFeedback$default(modifier, this.soundManager, null, (Function0) onClick, 2, null);
            // Surface uses the theme's medium shape and a 1 dp tonal elevation; its content lambda
            // is remembered so it can recompose on its own.
            SurfaceKt.Surface_T9BRK9s(soundFeedback, (Shape) medium, 0L, 0L, tonalElevation, 0.0F, null, (Function2) ComposableLambdaKt.rememberComposableLambda(1604226179, true, new Function2<Composer, Integer, Unit>() {
                @Override
                public Unit invoke(Composer rowComposer, Integer rowChanged) {
                    invoke(rowComposer, rowChanged.intValue());
                    return Unit.INSTANCE;
                }

                public void invoke(Composer rowComposer, int rowChanged) {
                    // Skips the row content when the composer reports it can skip and the flags
                    // show no change.
                    if ((rowChanged & 3) == 2 && rowComposer.getSkipping()) {
                        rowComposer.skipToGroupEnd();
                        return;
                    }
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1604226179, rowChanged, -1, "com.obnelia.launcher.ui.home.AddGamesToCollectionDialog.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (EditCollectionScreen.kt:847)");
                    }
                    // Row padding is 12 dp horizontally and 8 dp vertically inside the full-width
                    // surface.
                    Modifier rowModifier = PaddingKt.padding_VpY3zN4(SizeKt.fillMaxWidth$default(Modifier.Companion_2, 0.0F, 1, null), Dp.constructor_impl(12), Dp.constructor_impl(8));
                    Arrangement arrangement = Arrangement.INSTANCE;
                    Arrangement.Horizontal spaceBetween = arrangement.getSpaceBetween();
                    // spaceBetween with vertical centering pushes the text column to the start and
                    // the checkbox to the end, both centered on the row's height.
                    MeasurePolicy rowMeasurePolicy = RowKt.rowMeasurePolicy(spaceBetween, Alignment.Companion_2.getCenterVertically(), rowComposer, 54);
                    int currentCompositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(rowComposer, 0);
                    CompositionLocalMap currentCompositionLocalMap = rowComposer.getCurrentCompositionLocalMap();
                    Modifier materializeModifier = ComposedModifierKt.materializeModifier(rowComposer, rowModifier);
                    Function0<ComposeUiNode> constructor = ComposeUiNode.Companion_2.getConstructor();
                    // Node emission requires an Applier; anything else stops composition through
                    // invalidApplier.
                    if (!(rowComposer.getApplier() instanceof Applier)) {
                        ComposablesKt.invalidApplier();
                    }
                    rowComposer.startReusableNode();
                    // A new layout node is created on first insertion; on recomposition the
                    // existing node is reused.
                    if (rowComposer.getInserting()) {
                        rowComposer.createNode(constructor);
                    } else {
                        rowComposer.useNode();
                    }
                    Composer rowUpdater = Updater.constructor_impl(rowComposer);
                    Updater.set_impl_2(rowUpdater, rowMeasurePolicy, ComposeUiNode.Companion_2.getSetMeasurePolicy());
                    Updater.set_impl_2(rowUpdater, currentCompositionLocalMap, ComposeUiNode.Companion_2.getSetResolvedCompositionLocals());
                    Function2<ComposeUiNode, Integer, Unit> setCompositeKeyHash = ComposeUiNode.Companion_2.getSetCompositeKeyHash();
                    // The composite key hash is written only on insertion or when it differs from
                    // the remembered one, avoiding a redundant node update.
                    if (rowUpdater.getInserting() || !Intrinsics.areEqual(rowUpdater.rememberedValue(), Integer.valueOf(currentCompositeKeyHash))) {
                        rowUpdater.updateRememberedValue(Integer.valueOf(currentCompositeKeyHash));
                        rowUpdater.apply(Integer.valueOf(currentCompositeKeyHash), setCompositeKeyHash);
                    }
                    Updater.set_impl_2(rowUpdater, materializeModifier, ComposeUiNode.Companion_2.getSetModifier());
                    RowScopeInstance rowScopeInstance = RowScopeInstance.INSTANCE;
                    // Weight 1 gives the text column all width the checkbox does not use, so long
                    // titles ellipsize instead of pushing the checkbox off the row.
                    Modifier weight$default = RowScope.weight$default(rowScopeInstance, Modifier.Companion_2, 1.0F, false, 2, null);
                    Arrangement.Vertical top = arrangement.getTop();
                    Alignment.Horizontal start = Alignment.Companion_2.getStart();
                    MeasurePolicy columnMeasurePolicy = ColumnKt.columnMeasurePolicy(top, start, rowComposer, 0);
                    int currentCompositeKeyHash2 = ComposablesKt.getCurrentCompositeKeyHash(rowComposer, 0);
                    CompositionLocalMap currentCompositionLocalMap2 = rowComposer.getCurrentCompositionLocalMap();
                    Modifier materializeModifier2 = ComposedModifierKt.materializeModifier(rowComposer, weight$default);
                    Function0<ComposeUiNode> constructor2 = ComposeUiNode.Companion_2.getConstructor();
                    if (!(rowComposer.getApplier() instanceof Applier)) {
                        ComposablesKt.invalidApplier();
                    }
                    rowComposer.startReusableNode();
                    if (rowComposer.getInserting()) {
                        rowComposer.createNode(constructor2);
                    } else {
                        rowComposer.useNode();
                    }
                    Composer columnUpdater = Updater.constructor_impl(rowComposer);
                    Updater.set_impl_2(columnUpdater, columnMeasurePolicy, ComposeUiNode.Companion_2.getSetMeasurePolicy());
                    Updater.set_impl_2(columnUpdater, currentCompositionLocalMap2, ComposeUiNode.Companion_2.getSetResolvedCompositionLocals());
                    Function2<ComposeUiNode, Integer, Unit> setCompositeKeyHash2 = ComposeUiNode.Companion_2.getSetCompositeKeyHash();
                    if (columnUpdater.getInserting() || !Intrinsics.areEqual(columnUpdater.rememberedValue(), Integer.valueOf(currentCompositeKeyHash2))) {
                        columnUpdater.updateRememberedValue(Integer.valueOf(currentCompositeKeyHash2));
                        columnUpdater.apply(Integer.valueOf(currentCompositeKeyHash2), setCompositeKeyHash2);
                    }
                    Updater.set_impl_2(columnUpdater, materializeModifier2, ComposeUiNode.Companion_2.getSetModifier());
                    String customName = rom.getCustomName();
                    // A custom name takes precedence; only when it is null does the display name
                    // show.
                    String title = customName == null ? rom.getDisplayName() : customName;
                    TextStyle bodyMedium = MaterialTheme.INSTANCE.getTypography(rowComposer, MaterialTheme.$stable).getBodyMedium();
                    // Title is limited to one line without soft wrap and cut with an ellipsis.
                    TextKt.Text__4IGK_g(title, null, 0L, 0L, null, null, null, 0L, null, null, 0L, TextOverflow.Companion.getEllipsis_gIe3tQ8(), false, 1, 0, null, bodyMedium, rowComposer, 0, 3120, 55294);
                    TextStyle bodySmall = MaterialTheme.INSTANCE.getTypography(rowComposer, MaterialTheme.$stable).getBodySmall();
                    // The file name is shown in the smaller style and the theme's onSurfaceVariant
                    // color, also one line with an ellipsis.
                    TextKt.Text__4IGK_g(rom.getFileName(), null, MaterialTheme.INSTANCE.getColorScheme(rowComposer, MaterialTheme.$stable).getOnSurfaceVariant_0d7_KjU(), 0L, null, null, null, 0L, null, null, 0L, TextOverflow.Companion.getEllipsis_gIe3tQ8(), false, 1, 0, null, bodySmall, rowComposer, 0, 3120, 55290);
                    // Closes the text column; the checkbox that follows becomes the row's second
                    // child.
                    rowComposer.endNode();
                    // The checkbox handler is remembered per game.
                    rowComposer.startReplaceGroup(-1066101687);
                    // Same caching rule as the click handler: rebuilt only when the game at this
                    // index changes.
                    boolean romChanged = rowComposer.changed(rom);
                    Object onCheckedChange = rowComposer.rememberedValue();
                    if (romChanged || onCheckedChange == Composer.Companion_2.getEmpty()) {
                        onCheckedChange = new Function1<Boolean, Unit>() {
                            @Override
                            public Unit invoke(Boolean checked) {
                                // The checked value is ignored; every change toggles, so the
                                // result depends only on whether the game is already in
                                // selectedGames.
                                selectedGames.setValue(EditCollectionScreenKt.toggleSelectedGame(selectedGames.getValue(), rom));
                                return Unit.INSTANCE;
                            }
                        };
                        rowComposer.updateRememberedValue(onCheckedChange);
                    }
                    rowComposer.endReplaceGroup();
                    // The displayed state comes from isSelected, not from selectedGames, so it
                    // updates only when a new selectedKeys reaches this row.
                    CheckboxKt.Checkbox(isSelected, (Function1) onCheckedChange, null, false, null, null, rowComposer, 0, 60);
                    // Closes the row node opened for the text column and checkbox.
                    rowComposer.endNode();
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
            }, composer, 54), composer, 12607488, 108);
            // Ends the replace group opened before the row was built.
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            return;
        }
        // Reached when nothing changed: the composer jumps past this item's group and keeps what
        // it drew last time.
        composer.skipToGroupEnd();
    }
}
