/*
 * A no-argument callable that runs CollectionActions.onCancelCollectionExit on each invocation.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.CollectionActions

internal class OnCancelCollectionExitAction(
    private val actions: CollectionActions
) : Function0<Unit> by actions::onCancelCollectionExit
