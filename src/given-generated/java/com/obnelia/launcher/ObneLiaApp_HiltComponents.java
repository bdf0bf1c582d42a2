/*
 * Wires the launcher's Dagger graph as Hilt's standard component tree, with SingletonC as the root
 * component. Each nested builder module names a subcomponent and binds its Builder to Hilt's
 * generic builder type, which makes that subcomponent a child of whichever component installs the
 * module. Following those installs gives the chain SingletonC, ActivityRetainedC, ActivityC,
 * FragmentC and ViewWithFragmentC, with ViewModelC under ActivityRetainedC, ViewC under ActivityC
 * and ServiceC under SingletonC. Each component implements the injector and entry-point interfaces
 * that Hilt's component managers use to build children and inject Android classes. Every child
 * sees all bindings of its ancestors.
 */
package com.obnelia.launcher;

import com.obnelia.launcher.bench.BenchSettingsReceiver_GeneratedInjector;
import com.obnelia.launcher.di.BoardWidgetModule;
import com.obnelia.launcher.di.CoroutineModule;
import com.obnelia.launcher.di.DatabaseModule;
import com.obnelia.launcher.di.DomainModule;
import com.obnelia.launcher.di.NetworkModule;
import com.obnelia.launcher.di.RepositoryModule;
import com.obnelia.launcher.di.RetroAchievementsModule;
import com.obnelia.launcher.di.ThemeModule;
import com.obnelia.launcher.di.VendorIntegrationModule;
import com.obnelia.launcher.di.WebUploadModule;
import com.obnelia.launcher.services.MirrorProjectionCaptureService_GeneratedInjector;
import com.obnelia.launcher.services.ScrapingForegroundService_GeneratedInjector;
import com.obnelia.launcher.services.ThemeTransferService_GeneratedInjector;
import com.obnelia.launcher.services.WebUploadForegroundService_GeneratedInjector;
import com.obnelia.launcher.ui.home.AndroidAppSelectionViewModel_HiltModules;
import com.obnelia.launcher.ui.home.CustomPlatformExportEntryPoint;
import com.obnelia.launcher.ui.home.CustomPlatformImportEntryPoint;
import com.obnelia.launcher.ui.home.settings.sections.HiltWrapper_SystemSettingsDiagnosticsEntryPoint;
import com.obnelia.launcher.ui.home.settings.sections.ThemeTransferStatusViewModel_HiltModules;
import com.obnelia.launcher.ui.home.viewmodels.EditPlatformViewModel_HiltModules;
import com.obnelia.launcher.ui.home.viewmodels.GameOptionsViewModel_HiltModules;
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel_HiltModules;
import com.obnelia.launcher.ui.home.viewmodels.PlatformOptionsViewModel_HiltModules;
import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel_HiltModules;
import com.obnelia.launcher.ui.home.viewmodels.ScrapingViewModel_HiltModules;
import com.obnelia.launcher.ui.home.viewmodels.SearchViewModel_HiltModules;
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel_HiltModules;
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel_HiltModules;
import com.obnelia.launcher.ui.overlay.quickmenu.QuickMenuOverlayService_GeneratedInjector;
import com.obnelia.launcher.ui.screens.PhysicalSecondaryViewModel_HiltModules;
import com.obnelia.launcher.ui.screens.VirtualSecondaryViewModel_HiltModules;
import com.obnelia.launcher.webupload.ReleaseWebUploadBuildExtensionModule;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Holds nothing but nested types; no code creates or reads an instance of the outer class.
 */
public final class ObneLiaApp_HiltComponents {
  private ObneLiaApp_HiltComponents() {
  }

  /**
   * Installed only in SingletonC, so ServiceC is a direct child of the singleton component and
   * service injections draw on singleton bindings.
   */
  @Module(
      subcomponents = ObneLiaApp_HiltComponents.ServiceC.class
  )
  abstract interface ServiceCBuilderModule {
    /**
     * Code that asks for Hilt's generic ServiceComponentBuilder gets ServiceC's own builder
     * without naming this class. SingletonC exposes that builder through
     * ServiceComponentBuilderEntryPoint.
     */
    @Binds
    ServiceComponentBuilder bind(ObneLiaApp_HiltComponents.ServiceC.Builder builder);
  }

  /**
   * Installed only in SingletonC; ActivityRetainedC is kept across activity recreation and is the
   * parent of both activity and view model components.
   */
  @Module(
      subcomponents = ObneLiaApp_HiltComponents.ActivityRetainedC.class
  )
  abstract interface ActivityRetainedCBuilderModule {
    /**
     * Reached through SingletonC's ActivityRetainedComponentBuilderEntryPoint.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ObneLiaApp_HiltComponents.ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so an activity component can use bindings of the retained
   * component and of SingletonC.
   */
  @Module(
      subcomponents = ObneLiaApp_HiltComponents.ActivityC.class
  )
  abstract interface ActivityCBuilderModule {
    /**
     * Handed out through ActivityRetainedC's ActivityComponentBuilderEntryPoint.
     */
    @Binds
    ActivityComponentBuilder bind(ObneLiaApp_HiltComponents.ActivityC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC rather than ActivityC, so ViewModelC is a sibling of ActivityC
   * and view models never see activity-level bindings.
   */
  @Module(
      subcomponents = ObneLiaApp_HiltComponents.ViewModelC.class
  )
  abstract interface ViewModelCBuilderModule {
    /**
     * Same pattern as the other builder bindings: callers depend on the generic
     * ViewModelComponentBuilder and Dagger supplies ViewModelC.Builder.
     */
    @Binds
    ViewModelComponentBuilder bind(ObneLiaApp_HiltComponents.ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityC, making ViewC a child of the activity component. It is reached through
   * ActivityC's ViewComponentBuilderEntryPoint.
   */
  @Module(
      subcomponents = ObneLiaApp_HiltComponents.ViewC.class
  )
  abstract interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ObneLiaApp_HiltComponents.ViewC.Builder builder);
  }

  /**
   * Installed in ActivityC, so every fragment component sits under an activity component. It is
   * obtained through ActivityC's FragmentComponentBuilderEntryPoint.
   */
  @Module(
      subcomponents = ObneLiaApp_HiltComponents.FragmentC.class
  )
  abstract interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(ObneLiaApp_HiltComponents.FragmentC.Builder builder);
  }

  /**
   * Installed only in FragmentC, so unlike ViewC, ViewWithFragmentC inherits fragment bindings on
   * top of activity ones.
   */
  @Module(
      subcomponents = ObneLiaApp_HiltComponents.ViewWithFragmentC.class
  )
  abstract interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ObneLiaApp_HiltComponents.ViewWithFragmentC.Builder builder);
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          ObneLiaApp_HiltComponents.ActivityRetainedCBuilderModule.class,
          ObneLiaApp_HiltComponents.ServiceCBuilderModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          VendorIntegrationModule.class,
          BoardWidgetModule.class,
          CoroutineModule.class,
          DatabaseModule.class,
          DomainModule.class,
          NetworkModule.class,
          RepositoryModule.class,
          ReleaseWebUploadBuildExtensionModule.class,
          RetroAchievementsModule.class,
          ThemeModule.class,
          WebUploadModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements ObneLiaApp_GeneratedInjector,
      BenchSettingsReceiver_GeneratedInjector,
      HiltWrapper_SystemSettingsDiagnosticsEntryPoint,
      CustomPlatformExportEntryPoint,
      CustomPlatformImportEntryPoint,
      ObneLiaApp.AppInitializerEntryPoint,
      SingletonComponent,
      GeneratedComponent,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint {
  }

  /**
   * Each of the thirteen view models has its KeyModule here and its matching BindsModule in
   * ViewModelC, and both lists name the same thirteen classes. Adding or removing a view model
   * means changing both lists together. SavedStateHandleModule and the retained lifecycle module
   * are also installed at this level, so everything below can use them.
   */
  @Subcomponent(
      modules = {
          AndroidAppSelectionViewModel_HiltModules.KeyModule.class,
          EditPlatformViewModel_HiltModules.KeyModule.class,
          GameOptionsViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          ActivityCBuilderModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          PhysicalSecondaryViewModel_HiltModules.KeyModule.class,
          PlatformOptionsViewModel_HiltModules.KeyModule.class,
          RetroAchievementsOverlayViewModel_HiltModules.KeyModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          ScrapingViewModel_HiltModules.KeyModule.class,
          SearchViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          ThemeHubViewModel_HiltModules.KeyModule.class,
          ThemeTransferStatusViewModel_HiltModules.KeyModule.class,
          VirtualSecondaryViewModel_HiltModules.KeyModule.class,
          ViewModelCBuilderModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Extends Hilt's generic builder so the @Binds in ActivityRetainedCBuilderModule can expose it
    // under that type; Dagger implements it.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Members-injection for MainActivity, SecondaryDisplayActivity and
   * ShortcutPinConfirmationActivity comes from the injector interfaces implemented here, so an
   * activity must be listed on this class to be injected. The DefaultViewModelFactories and
   * HiltViewModelFactory entry points let an activity obtain its view model factories from this
   * component.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      SecondaryDisplayActivity_GeneratedInjector,
      ShortcutPinConfirmationActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Dagger implements this builder; ActivityCBuilderModule exposes it as
    // ActivityComponentBuilder.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Holds the BindsModule of each view model plus HiltViewModelFactory's ViewModelModule. View
   * models resolve their dependencies from here, ActivityRetainedC and SingletonC.
   */
  @Subcomponent(
      modules = {
          AndroidAppSelectionViewModel_HiltModules.BindsModule.class,
          EditPlatformViewModel_HiltModules.BindsModule.class,
          GameOptionsViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          PhysicalSecondaryViewModel_HiltModules.BindsModule.class,
          PlatformOptionsViewModel_HiltModules.BindsModule.class,
          RetroAchievementsOverlayViewModel_HiltModules.BindsModule.class,
          ScrapingViewModel_HiltModules.BindsModule.class,
          SearchViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          ThemeHubViewModel_HiltModules.BindsModule.class,
          ThemeTransferStatusViewModel_HiltModules.BindsModule.class,
          VirtualSecondaryViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Exposed as ViewModelComponentBuilder through ViewModelCBuilderModule.
    @Subcomponent.Builder
    abstract interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Installs no modules of its own, so the five services listed receive only bindings inherited
   * from SingletonC.
   */
  @Subcomponent
  public abstract static class ServiceC implements MirrorProjectionCaptureService_GeneratedInjector,
      ScrapingForegroundService_GeneratedInjector,
      ThemeTransferService_GeneratedInjector,
      WebUploadForegroundService_GeneratedInjector,
      QuickMenuOverlayService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    /**
     * Dagger implements this builder; callers see it as ServiceComponentBuilder.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Child of ActivityC with no modules, so views see only activity, retained and singleton
   * bindings.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Dagger implements this builder; callers reach it as ViewComponentBuilder.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * The FragmentEntryPoint supplies view model factories for fragments, and the
   * ViewWithFragmentComponentBuilderEntryPoint hands out the builder for the child below.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    /**
     * Dagger implements this builder; callers reach it as FragmentComponentBuilder.
     */
    @Subcomponent.Builder
    abstract interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Deepest component in the tree. It has no modules of its own and inherits from FragmentC,
   * ActivityC, ActivityRetainedC and SingletonC.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    /**
     * Dagger implements this builder; callers reach it as ViewWithFragmentComponentBuilder.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}
