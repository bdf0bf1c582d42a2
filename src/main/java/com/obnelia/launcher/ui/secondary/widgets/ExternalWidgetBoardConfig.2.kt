package com.obnelia.launcher.ui.secondary.widgets
