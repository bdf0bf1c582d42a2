/*
 * Declares no members of its own and only re-exposes SystemSettingsDiagnosticsEntryPoint under
 * this wrapper.
 */
package com.obnelia.launcher.ui.home.settings.sections;

public interface HiltWrapper_SystemSettingsDiagnosticsEntryPoint extends SystemSettingsDiagnosticsEntryPoint {
}
