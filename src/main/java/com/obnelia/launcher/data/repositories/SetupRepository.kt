/*
 * Stores setup and onboarding progress in the private "setup_prefs" preferences. It keeps one-shot
 * wizard flags, a pending initial-scan flag, a set of existing library root URIs collected during
 * onboarding, and a two-key Library Source commit record. The commit record is the only data
 * written synchronously, and a failed write throws. The onboarding phase is stored by name
 * together with an order version. currentOnboardingPhase migrates and resolves the stored phase,
 * then writes it back under version 3, and advanceOnboarding applies an event on top of that
 * result.
 */
package com.obnelia.launcher.data.repositories

import android.content.Context
import android.content.SharedPreferences
import com.obnelia.launcher.managers.LibrarySourceStep
import com.obnelia.launcher.managers.OnboardingEvent
import com.obnelia.launcher.managers.OnboardingPhase
import com.obnelia.launcher.managers.migrateOnboardingPhaseForOrder
import com.obnelia.launcher.managers.reduceOnboardingPhase
import com.obnelia.launcher.managers.resolveOnboardingPhase
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Hilt provides this class as a singleton, so every caller reads and writes the same preferences
 * object.
 */
@Singleton
class SetupRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val prefs: SharedPreferences = context.getSharedPreferences("setup_prefs", Context.MODE_PRIVATE)

    fun hasShownRomFolderSetup(): Boolean = prefs.getBoolean(KEY_ROM_FOLDER_SETUP_SHOWN, false)
    /**
     * apply() writes to disk in the background, but the next read on this prefs object already
     * sees true.
     */
    fun markRomFolderSetupShown() = prefs.edit().putBoolean(KEY_ROM_FOLDER_SETUP_SHOWN, true).apply()

    fun hasSkippedRomFolderSetup(): Boolean = prefs.getBoolean(KEY_ROM_FOLDER_SETUP_SKIPPED, false)
    /**
     * Skipped is tracked apart from shown, and each one counts as legacy progress in
     * hasLegacySetupProgress.
     */
    fun markRomFolderSetupSkipped() = prefs.edit().putBoolean(KEY_ROM_FOLDER_SETUP_SKIPPED, true).apply()

    fun hasShownPlatformWizard(): Boolean = prefs.getBoolean(KEY_PLATFORM_WIZARD_SHOWN, false)
    fun markPlatformWizardShown() = prefs.edit().putBoolean(KEY_PLATFORM_WIZARD_SHOWN, true).apply()

    /**
     * Removes all twelve companion keys. With nothing left, the next phase read resolves from a
     * null phase and no legacy progress. Unlike clearLibrarySourceCommitStarted, this clears the
     * commit record with apply(), which does not report whether the write succeeded.
     */
    fun resetSetupState() {
        prefs.edit()
            .remove(KEY_ROM_FOLDER_SETUP_SHOWN)
            .remove(KEY_ROM_FOLDER_SETUP_SKIPPED)
            .remove(KEY_PLATFORM_WIZARD_SHOWN)
            .remove(KEY_ASSETS_WIZARD_SHOWN)
            .remove(KEY_MEDIA_MIGRATION_WIZARD_SHOWN)
            .remove(KEY_SCRAPER_SETUP_WIZARD_SHOWN)
            .remove(KEY_ONBOARDING_PHASE)
            .remove(KEY_ONBOARDING_ORDER_VERSION)
            .remove(KEY_INITIAL_SCAN_PENDING)
            .remove(KEY_PENDING_ONBOARDING_EXISTING_ROOTS)
            .remove(KEY_LIBRARY_SOURCE_COMMIT_STEP)
            .remove(KEY_LIBRARY_SOURCE_COMMIT_SCAFFOLD_ROOT)
            .apply()
    }

    fun resetOnboarding() {
        resetSetupState()
    }

    // Setup wizard flags
    fun hasShownAssetsWizard(): Boolean = prefs.getBoolean(KEY_ASSETS_WIZARD_SHOWN, false)
    fun markAssetsWizardShown() = prefs.edit().putBoolean(KEY_ASSETS_WIZARD_SHOWN, true).apply()

    fun hasShownMediaMigrationWizard(): Boolean = prefs.getBoolean(KEY_MEDIA_MIGRATION_WIZARD_SHOWN, false)
    fun markMediaMigrationWizardShown() = prefs.edit().putBoolean(KEY_MEDIA_MIGRATION_WIZARD_SHOWN, true).apply()

    fun hasShownScraperSetupWizard(): Boolean = prefs.getBoolean(KEY_SCRAPER_SETUP_WIZARD_SHOWN, false)
    fun markScraperSetupWizardShown() = prefs.edit().putBoolean(KEY_SCRAPER_SETUP_WIZARD_SHOWN, true).apply()

    /**
     * Stays true until clearInitialScanPending removes the key, after which reads fall back to
     * false.
     */
    fun markInitialScanPending() {
        prefs.edit().putBoolean(KEY_INITIAL_SCAN_PENDING, true).apply()
    }

    fun hasInitialScanPending(): Boolean = prefs.getBoolean(KEY_INITIAL_SCAN_PENDING, false)

    fun clearInitialScanPending() {
        prefs.edit().remove(KEY_INITIAL_SCAN_PENDING).apply()
    }

    // Existing library roots collected during onboarding, stored as a plain string set.
    fun addPendingOnboardingExistingRoot(uri: String) {
        // Builds a new set instead of changing the one that preferences returned. Adding a URI
        // that is already present leaves the set unchanged.
        val updated = pendingOnboardingExistingRoots() + uri
        prefs.edit().putStringSet(KEY_PENDING_ONBOARDING_EXISTING_ROOTS, updated).apply()
    }

    /**
     * orEmpty covers a null result, and toSet gives callers their own copy.
     */
    fun pendingOnboardingExistingRoots(): Set<String> =
        prefs.getStringSet(KEY_PENDING_ONBOARDING_EXISTING_ROOTS, emptySet()).orEmpty().toSet()

    fun clearPendingOnboardingExistingRoots() {
        prefs.edit().remove(KEY_PENDING_ONBOARDING_EXISTING_ROOTS).apply()
    }

    /**
     * Accepts only ExistingFolders or ScaffoldPlatforms, and allows a scaffold root only with
     * ScaffoldPlatforms; any other call throws IllegalArgumentException.
     */
    fun markLibrarySourceCommitStarted(step: LibrarySourceStep, scaffoldRootUri: String? = null) {
        require(step == LibrarySourceStep.ExistingFolders || step == LibrarySourceStep.ScaffoldPlatforms)
        require(step == LibrarySourceStep.ScaffoldPlatforms || scaffoldRootUri == null)
        val editor = prefs.edit()
            .putString(KEY_LIBRARY_SOURCE_COMMIT_STEP, step.name)
        // A null root removes any root left behind by an earlier record, so the step and root
        // always come from the same call.
        if (scaffoldRootUri == null) editor.remove(KEY_LIBRARY_SOURCE_COMMIT_SCAFFOLD_ROOT)
        else editor.putString(KEY_LIBRARY_SOURCE_COMMIT_SCAFFOLD_ROOT, scaffoldRootUri)
        // commit() writes synchronously and returns false on failure. The check turns that into an
        // IllegalStateException, so callers only continue once the record is on disk.
        check(editor.commit()) { "Unable to persist Library Source commit payload" }
    }

    fun pendingLibrarySourceCommit(): PendingLibrarySourceCommit? {
        // Returns null when no step is stored, and also when the stored name matches neither
        // accepted step.
        val raw = prefs.getString(KEY_LIBRARY_SOURCE_COMMIT_STEP, null) ?: return null
        val step = when (raw) {
            LibrarySourceStep.ExistingFolders.name -> LibrarySourceStep.ExistingFolders
            LibrarySourceStep.ScaffoldPlatforms.name -> LibrarySourceStep.ScaffoldPlatforms
            else -> return null
        }
        // The root is null for ExistingFolders records and for scaffold records saved without a
        // root.
        return PendingLibrarySourceCommit(step, prefs.getString(KEY_LIBRARY_SOURCE_COMMIT_SCAFFOLD_ROOT, null))
    }

    fun pendingLibrarySourceCommitStep(): LibrarySourceStep? = pendingLibrarySourceCommit()?.step

    fun clearLibrarySourceCommitStarted() {
        val editor = prefs.edit()
            .remove(KEY_LIBRARY_SOURCE_COMMIT_STEP)
            .remove(KEY_LIBRARY_SOURCE_COMMIT_SCAFFOLD_ROOT)
        // Clears the record synchronously and throws if the write fails, mirroring
        // markLibrarySourceCommitStarted.
        check(editor.commit()) { "Unable to clear Library Source commit payload" }
    }

    fun currentOnboardingPhase(): OnboardingPhase {
        // The name is checked against entries first, so an unknown stored name becomes null
        // instead of making valueOf throw.
        val stored = prefs.getString(KEY_ONBOARDING_PHASE, null)
            ?.takeIf { name -> OnboardingPhase.entries.any { it.name == name } }
            ?.let(OnboardingPhase::valueOf)
        // A missing version reads as 0, which counts as older than the current order version 3.
        val storedVersion = prefs.getInt(KEY_ONBOARDING_ORDER_VERSION, 0)
        val migrated = stored?.let { migrateOnboardingPhaseForOrder(it, storedVersion) }
        // The migrated phase, or null, is combined with whether any old wizard flag exists.
        val derived = resolveOnboardingPhase(migrated, hasLegacySetupProgress())
        // Persist the resolved phase when nothing was stored or it was stored under an older order version.
        if (stored == null || storedVersion < 3) {
            // For example, a phase stored under version 2 is migrated, written back with version
            // 3, and later reads skip this write.
            setOnboardingPhase(derived)
        }
        return derived
    }

    /**
     * Always stamps order version 3, the value that currentOnboardingPhase treats as current.
     */
    fun setOnboardingPhase(phase: OnboardingPhase) {
        prefs.edit()
            .putString(KEY_ONBOARDING_PHASE, phase.name)
            .putInt(KEY_ONBOARDING_ORDER_VERSION, 3)
            .apply()
    }

    /**
     * Reads the current phase, which may trigger a migration write, then applies the event and
     * stores and returns the new phase.
     */
    fun advanceOnboarding(event: OnboardingEvent): OnboardingPhase =
        reduceOnboardingPhase(currentOnboardingPhase(), event).also(::setOnboardingPhase)

    /**
     * Returns true if any of the six wizard keys exists, whatever its value. Phase, scan, roots
     * and commit keys do not count.
     */
    private fun hasLegacySetupProgress(): Boolean = listOf(
        KEY_ROM_FOLDER_SETUP_SHOWN,
        KEY_ROM_FOLDER_SETUP_SKIPPED,
        KEY_PLATFORM_WIZARD_SHOWN,
        KEY_ASSETS_WIZARD_SHOWN,
        KEY_MEDIA_MIGRATION_WIZARD_SHOWN,
        KEY_SCRAPER_SETUP_WIZARD_SHOWN,
    ).any(prefs::contains)

    /**
     * These strings are the stored key names, so renaming one orphans any value already saved
     * under it.
     */
    companion object {
        private const val KEY_ROM_FOLDER_SETUP_SHOWN = "rom_folder_setup_shown"
        private const val KEY_ROM_FOLDER_SETUP_SKIPPED = "rom_folder_setup_skipped"
        private const val KEY_PLATFORM_WIZARD_SHOWN = "platform_wizard_shown"
        private const val KEY_ASSETS_WIZARD_SHOWN = "assets_wizard_shown"
        private const val KEY_MEDIA_MIGRATION_WIZARD_SHOWN = "media_migration_wizard_shown"
        private const val KEY_SCRAPER_SETUP_WIZARD_SHOWN = "scraper_setup_wizard_shown"
        private const val KEY_ONBOARDING_PHASE = "onboarding_phase"
        private const val KEY_ONBOARDING_ORDER_VERSION = "onboarding_order_version"
        private const val KEY_INITIAL_SCAN_PENDING = "initial_scan_pending"
        private const val KEY_PENDING_ONBOARDING_EXISTING_ROOTS = "pending_onboarding_existing_roots"
        private const val KEY_LIBRARY_SOURCE_COMMIT_STEP = "library_source_commit_step"
        private const val KEY_LIBRARY_SOURCE_COMMIT_SCAFFOLD_ROOT = "library_source_commit_scaffold_root"
    }
}
