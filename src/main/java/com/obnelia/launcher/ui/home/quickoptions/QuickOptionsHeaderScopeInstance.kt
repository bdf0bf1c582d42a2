package com.obnelia.launcher.ui.home.quickoptions
