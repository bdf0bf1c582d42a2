/*
 * Holds ten shared composable lambda instances for the retro launcher components. Each is built
 * once, when the object is first accessed, and then reused. Every instance passes its parameters,
 * in the same order, to one retro implementation function, so callers get a stable function value
 * instead of a new lambda on each call. Each instance is cast to a plain function type whose last
 * two parameters, a Composer and an Int, carry the current composer and the change flags. Each
 * instance has its own fixed key for the Compose runtime.
 */
package com.obnelia.launcher.ui.designsystem.style.retro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.input.ControllerPrompt
import com.obnelia.launcher.ui.designsystem.style.ChromeSurfaceRole
import com.obnelia.launcher.ui.designsystem.style.HintSurfaceMode
import com.obnelia.launcher.ui.designsystem.style.OverlaySurfaceVariant
import com.obnelia.launcher.ui.designsystem.style.SettingsSurfaceRole

// Shared, capture-free composable lambdas used by the retro launcher components.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$RetroLauncherComponentsKt` {
  /**
   * Nine values go to RetroLauncherLambda1 unchanged. In the cast type, the content slot becomes
   * (Composer, Int) -> Unit, and the composer and change flags come last. Modifier, shape and
   * border are nullable here, and what null means is left to RetroLauncherLambda1.
   */
  internal val lambda_1 = composableLambdaInstance(
    key = -1056971511,
    tracked = false,
    block = @Composable { role: ChromeSurfaceRole, modifier: Modifier?, onClick: () -> Unit, shape: Shape?,
        selected: Boolean, enabled: Boolean, border: BorderStroke?, isHeaderSurface: Boolean,
        content: @Composable () -> Unit ->
      RetroLauncherLambda1(role, modifier, onClick, shape, selected, enabled, border, isHeaderSurface,
          content)
    }) as (ChromeSurfaceRole, Modifier?, () -> Unit, Shape?, Boolean, Boolean, BorderStroke?, Boolean,
        (Composer, Int) -> Unit, Composer, Int) -> Unit

  /**
   * Content here receives a Modifier, so the implementation hands the content a modifier to apply
   * rather than the content choosing its own. In the cast form, this becomes (Modifier, Composer,
   * Int) -> Unit.
   */
  internal val lambda_2 = composableLambdaInstance(
    key = -1469964267,
    tracked = false,
    block = @Composable { role: ChromeSurfaceRole, focused: Boolean, content: @Composable (Modifier) -> Unit ->
      RetroLauncherLambda2(role, focused, content)
    }) as (ChromeSurfaceRole, Boolean, (Modifier, Composer, Int) -> Unit, Composer, Int) -> Unit

  /**
   * Seven values pass through in order. The content runs in a BoxScope, which in the cast form is
   * the first of three parameters: (BoxScope, Composer, Int).
   */
  internal val lambda_3 = composableLambdaInstance(
    key = -1882544133,
    tracked = false,
    block = @Composable { tonalShape: CornerBasedShape, glassPadding: Modifier?, borderWidth: Dp,
        borderAlpha: Float, outerHorizontalPadding: Dp, variant: OverlaySurfaceVariant,
        content: @Composable (BoxScope) -> Unit ->
      RetroLauncherLambda3(tonalShape, glassPadding, borderWidth, borderAlpha, outerHorizontalPadding,
          variant, content)
    }) as (CornerBasedShape, Modifier?, Dp, Float, Dp, OverlaySurfaceVariant, (BoxScope, Composer, Int) -> Unit,
        Composer, Int) -> Unit

  /**
   * This is the only instance with no content slot, so RetroLauncherLambda4 draws from values
   * alone. selected and compact are nullable Booleans, while showLabel is not.
   */
  internal val lambda_4 = composableLambdaInstance(
    key = -545315947,
    tracked = false,
    block = @Composable { glyph: ControllerPrompt, keyShape: RoundedCornerShape, selected: Boolean?,
        labelModifier: Modifier?, showLabel: Boolean, hintMode: HintSurfaceMode, compact: Boolean? ->
      RetroLauncherLambda4(glyph, keyShape, selected, labelModifier, showLabel, hintMode, compact)
    }) as (ControllerPrompt, RoundedCornerShape, Boolean?, Modifier?, Boolean, HintSurfaceMode, Boolean?,
        Composer, Int) -> Unit

  /**
   * Four values go to RetroLauncherLambda5. compact is a non-null Boolean here, unlike in
   * lambda_4.
   */
  internal val lambda_5 = composableLambdaInstance(
    key = 229102633,
    tracked = false,
    block = @Composable { shape: CornerBasedShape, tooltipModifier: Modifier?, compact: Boolean,
        content: @Composable (BoxScope) -> Unit ->
      RetroLauncherLambda5(shape, tooltipModifier, compact, content)
    }) as (CornerBasedShape, Modifier?, Boolean, (BoxScope, Composer, Int) -> Unit, Composer, Int) -> Unit

  /**
   * Instances 6, 7 and 8 forward to the Impl functions and take a non-null Modifier and Shape, so
   * callers must settle any defaults before invoking them.
   */
  internal val lambda_6 = composableLambdaInstance(
    key = 1069120853,
    tracked = false,
    block = @Composable { selected: Boolean, enabled: Boolean, chipModifier: Modifier, shape: Shape,
        content: @Composable () -> Unit ->
      RetroToggleChipImpl(selected, enabled, chipModifier, shape, content)
    }) as (Boolean, Boolean, Modifier, Shape, (Composer, Int) -> Unit, Composer, Int) -> Unit

  /**
   * disabledAlpha is typed Dp and is passed unchanged to RetroSelectionRowImpl.
   */
  internal val lambda_7 = composableLambdaInstance(
    key = -662098574,
    tracked = false,
    block = @Composable { selected: Boolean, rowModifier: Modifier, shape: Shape, disabledAlpha: Dp,
        content: @Composable () -> Unit ->
      RetroSelectionRowImpl(selected, rowModifier, shape, disabledAlpha, content)
    }) as (Boolean, Modifier, Shape, Dp, (Composer, Int) -> Unit, Composer, Int) -> Unit

  /**
   * onClick is forwarded as it is. The content takes a RowScope, and disabledAlpha is nullable
   * here, unlike in lambda_7.
   */
  internal val lambda_8 = composableLambdaInstance(
    key = -493433929,
    tracked = false,
    block = @Composable { primary: Boolean, onClick: () -> Unit, actionModifier: Modifier, shape: Shape,
        contentPadding: PaddingValues, disabledAlpha: Dp?, content: @Composable (RowScope) -> Unit ->
      RetroActionButtonImpl(primary, onClick, actionModifier, shape, contentPadding, disabledAlpha,
          content)
    }) as (Boolean, () -> Unit, Modifier, Shape, PaddingValues, Dp?, (RowScope, Composer, Int) -> Unit,
        Composer, Int) -> Unit

  /**
   * containerColor and tonalElevation are both nullable Color and come right after shape. Swapping
   * them at a call site would still compile, so their order must be kept by hand.
   */
  internal val lambda_9 = composableLambdaInstance(
    key = -1191764275,
    tracked = false,
    block = @Composable { role: SettingsSurfaceRole, focused: Boolean, selected: Boolean, rowModifier: Modifier?,
        shape: Shape?, containerColor: Color?, tonalElevation: Color?,
        content: @Composable (BoxScope) -> Unit ->
      RetroLauncherLambda9(role, focused, selected, rowModifier, shape, containerColor, tonalElevation,
          content)
    }) as (SettingsSurfaceRole, Boolean, Boolean, Modifier?, Shape?, Color?, Color?,
        (BoxScope, Composer, Int) -> Unit, Composer, Int) -> Unit

  /**
   * The cast form is ((Composer, Int) -> Unit, Composer, Int) -> Unit: content first, then the
   * composer, then the change flags.
   */
  internal val lambda_10 = composableLambdaInstance(
    key = 589901523,
    tracked = false,
    block = @Composable { content: @Composable () -> Unit -> RetroLauncherLambda10(content) })
      as ((Composer, Int) -> Unit, Composer, Int) -> Unit
}
