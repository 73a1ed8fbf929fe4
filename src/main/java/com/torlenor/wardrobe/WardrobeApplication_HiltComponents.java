/*
 * Declares the Dagger component tree that supplies dependencies to the application, its
 * activities, fragments, views, services and ViewModels. SingletonC is the root, and each
 * subcomponent becomes its child through a builder module that names it in "subcomponents" and is
 * installed in the parent. The tree runs from SingletonC to ServiceC and ActivityRetainedC;
 * ActivityRetainedC to ActivityC and ViewModelC; ActivityC to FragmentC and ViewC; FragmentC to
 * ViewWithFragmentC. A child can see every binding of its ancestors but not its siblings, and it
 * can only be built from a live parent, so components are created from the root downward.
 */
package com.torlenor.wardrobe;

import com.torlenor.wardrobe.di.AppModule;
import com.torlenor.wardrobe.di.DatabaseModule;
import com.torlenor.wardrobe.di.NetworkModule;
import com.torlenor.wardrobe.di.StoreMembershipModule;
import com.torlenor.wardrobe.di.WeatherModule;
import com.torlenor.wardrobe.ui.auth.AccountCenterActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.auth.AccountCenterViewModel_HiltModules;
import com.torlenor.wardrobe.ui.auth.AuthActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.auth.AuthViewModel_HiltModules;
import com.torlenor.wardrobe.ui.auth.ChangeEmailActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.auth.ChangeEmailViewModel_HiltModules;
import com.torlenor.wardrobe.ui.auth.ChangePasswordActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.auth.ChangePasswordViewModel_HiltModules;
import com.torlenor.wardrobe.ui.auth.DeleteAccountActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.auth.DeleteAccountViewModel_HiltModules;
import com.torlenor.wardrobe.ui.auth.DeviceManagementActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.auth.DeviceManagementViewModel_HiltModules;
import com.torlenor.wardrobe.ui.auth.EmailCodeAuthActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.auth.EmailCodeAuthViewModel_HiltModules;
import com.torlenor.wardrobe.ui.backup.CloudCoinLedgerActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.backup.CloudCoinPurchaseActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.backup.LocalBackupActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.backup.LocalBackupViewModel_HiltModules;
import com.torlenor.wardrobe.ui.backup.OfficialCloudBackupActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.backup.OfficialCloudBackupViewModel_HiltModules;
import com.torlenor.wardrobe.ui.backup.WebDAVBackupActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.backup.WebDAVBackupViewModel_HiltModules;
import com.torlenor.wardrobe.ui.batchedit.BatchItemEditFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.batchedit.BatchItemEditViewModel_HiltModules;
import com.torlenor.wardrobe.ui.batchedit.smartinput.BatchSmartInputDialogFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.batchedit.smartinput.BatchSmartInputViewModel_HiltModules;
import com.torlenor.wardrobe.ui.bodydata.BodyDataFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.bodydata.BodyDataViewModel_HiltModules;
import com.torlenor.wardrobe.ui.calendar.CalendarFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.calendar.CalendarViewModel_HiltModules;
import com.torlenor.wardrobe.ui.categorydetail.CategoryDetailFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.categorydetail.CategoryDetailViewModel_HiltModules;
import com.torlenor.wardrobe.ui.common.dialogs.BrandPickerDialog_GeneratedInjector;
import com.torlenor.wardrobe.ui.common.dialogs.OccasionPickerDialog_GeneratedInjector;
import com.torlenor.wardrobe.ui.common.dialogs.OccasionPickerViewModel_HiltModules;
import com.torlenor.wardrobe.ui.common.dialogs.RelatedItemPickerDialog_GeneratedInjector;
import com.torlenor.wardrobe.ui.common.dialogs.RelatedItemPickerViewModel_HiltModules;
import com.torlenor.wardrobe.ui.common.dialogs.SizePickerDialog_GeneratedInjector;
import com.torlenor.wardrobe.ui.common.dialogs.WardrobePickerDialog_GeneratedInjector;
import com.torlenor.wardrobe.ui.common.viewmodels.WardrobePickerViewModel_HiltModules;
import com.torlenor.wardrobe.ui.common.widgets.CurrencyEditText_GeneratedInjector;
import com.torlenor.wardrobe.ui.inspiration.InspirationCollectionManagementFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.inspiration.InspirationCollectionManagementViewModel_HiltModules;
import com.torlenor.wardrobe.ui.inspiration.InspirationContainerFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.inspiration.InspirationContainerViewModel_HiltModules;
import com.torlenor.wardrobe.ui.inspiration.InspirationDetailFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.inspiration.InspirationDetailViewModel_HiltModules;
import com.torlenor.wardrobe.ui.inspiration.InspirationFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.inspiration.InspirationOverviewFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.inspiration.InspirationOverviewViewModel_HiltModules;
import com.torlenor.wardrobe.ui.inspiration.InspirationViewModel_HiltModules;
import com.torlenor.wardrobe.ui.itemcontainer.ItemContainerFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.itemcontainer.ItemContainerViewModel_HiltModules;
import com.torlenor.wardrobe.ui.itemdetail.ItemDetailFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.itemdetail.ItemDetailViewModel_HiltModules;
import com.torlenor.wardrobe.ui.itemdetail.config.ItemDetailAttributeConfigDialogFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.itemexport.ItemExportConfigFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.itemexport.ItemExportViewModel_HiltModules;
import com.torlenor.wardrobe.ui.itemimagemanager.ItemImageManagerFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.itemimport.ExcelImportActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewViewModel_HiltModules;
import com.torlenor.wardrobe.ui.itemoverview.dialogs.ItemFilterDialog_GeneratedInjector;
import com.torlenor.wardrobe.ui.itemoverview.filterconfig.ItemFilterTypeManagementDialogFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.itemselection.ItemSelectionActivitySimple_GeneratedInjector;
import com.torlenor.wardrobe.ui.itemselection.ItemSelectionActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.itemselection.ItemSelectionViewModelSimple_HiltModules;
import com.torlenor.wardrobe.ui.mark.MarkEditorActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.match.MatchFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.match.MatchSelectionActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.match.MatchSelectionViewModel_HiltModules;
import com.torlenor.wardrobe.ui.match.MatchViewModel_HiltModules;
import com.torlenor.wardrobe.ui.matchcontainer.MatchContainerFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.matchcontainer.MatchContainerViewModel_HiltModules;
import com.torlenor.wardrobe.ui.matchdetail.MatchDetailFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.matchoverview.MatchOverviewFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.matchoverview.MatchOverviewViewModel_HiltModules;
import com.torlenor.wardrobe.ui.matchoverview.dialogs.MatchFilterDialog_GeneratedInjector;
import com.torlenor.wardrobe.ui.member.MemberActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.member.MemberViewModel_HiltModules;
import com.torlenor.wardrobe.ui.optionsmanagement.BrandManagementFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.optionsmanagement.BrandManagementViewModel_HiltModules;
import com.torlenor.wardrobe.ui.optionsmanagement.CategoryManagementFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.optionsmanagement.CategoryManagementViewModel_HiltModules;
import com.torlenor.wardrobe.ui.optionsmanagement.ColorEditFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.optionsmanagement.ColorEditViewModel_HiltModules;
import com.torlenor.wardrobe.ui.optionsmanagement.ColorManagementFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.optionsmanagement.ColorManagementViewModel_HiltModules;
import com.torlenor.wardrobe.ui.optionsmanagement.LocationManagementFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.optionsmanagement.LocationManagementViewModel_HiltModules;
import com.torlenor.wardrobe.ui.optionsmanagement.OccasionManagementFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.optionsmanagement.OccasionManagementViewModel_HiltModules;
import com.torlenor.wardrobe.ui.optionsmanagement.OptionEditFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.optionsmanagement.OptionEditViewModel_HiltModules;
import com.torlenor.wardrobe.ui.optionsmanagement.SizeManagementFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.optionsmanagement.SizeManagementViewModel_HiltModules;
import com.torlenor.wardrobe.ui.optionsmanagement.SizeStatisticsViewModel_HiltModules;
import com.torlenor.wardrobe.ui.optionsmanagement.SizeTypeManagementFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.optionsmanagement.SizeTypeManagementViewModel_HiltModules;
import com.torlenor.wardrobe.ui.optionsmanagement.SubCategoryManagementFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.optionsmanagement.SubCategoryManagementViewModel_HiltModules;
import com.torlenor.wardrobe.ui.optionsmanagement.SubCategoryStatisticsViewModel_HiltModules;
import com.torlenor.wardrobe.ui.optionsmanagement.TagManagementFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.optionsmanagement.TagManagementViewModel_HiltModules;
import com.torlenor.wardrobe.ui.optionsmanagement.TagTypeManagementFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.optionsmanagement.TagTypeManagementViewModel_HiltModules;
import com.torlenor.wardrobe.ui.pin.PinEditorActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.profile.ProfileFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.profile.ProfileViewModel_HiltModules;
import com.torlenor.wardrobe.ui.randommatch.RandomMatchRuleEditActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.randommatch.RandomMatchRuleEditViewModel_HiltModules;
import com.torlenor.wardrobe.ui.randommatch.RandomMatchRulesActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.randommatch.RandomMatchRulesViewModel_HiltModules;
import com.torlenor.wardrobe.ui.randommatch.RandomMatchesActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.randommatch.RandomMatchesViewModel_HiltModules;
import com.torlenor.wardrobe.ui.recyclebin.RecycleBinFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.recyclebin.RecycleBinViewModel_HiltModules;
import com.torlenor.wardrobe.ui.relateditems.RelatedItemsFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.relatedmatches.RelatedMatchesFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.relatedmatches.RelatedMatchesViewModel_HiltModules;
import com.torlenor.wardrobe.ui.settings.BottomNavigationSettingsFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.settings.SettingsFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.sizedetailconfig.SizeDetailCategoryConfigFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.sizedetailconfig.SizeDetailConfigEditFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.sizedetailconfig.SizeDetailDefinitionManagementFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.sizedetailconfig.SizeDetailManagementFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.smartinput.SmartInputDialogFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.smartinput.SmartInputViewModel_HiltModules;
import com.torlenor.wardrobe.ui.statistics.BrandStatisticsFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.statistics.BrandStatisticsViewModel_HiltModules;
import com.torlenor.wardrobe.ui.statistics.CategoryStatisticsFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.statistics.CategoryStatisticsViewModel_HiltModules;
import com.torlenor.wardrobe.ui.statistics.ColorStatisticsFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.statistics.ColorStatisticsViewModel_HiltModules;
import com.torlenor.wardrobe.ui.statistics.LocationStatisticsFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.statistics.LocationStatisticsViewModel_HiltModules;
import com.torlenor.wardrobe.ui.statistics.PriceStatisticsFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.statistics.PriceStatisticsViewModel_HiltModules;
import com.torlenor.wardrobe.ui.statistics.PurchaseDateStatisticsFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.statistics.PurchaseDateStatisticsViewModel_HiltModules;
import com.torlenor.wardrobe.ui.statistics.RangeStatisticsFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.statistics.RangeStatisticsViewModel_HiltModules;
import com.torlenor.wardrobe.ui.statistics.RatingStatisticsFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.statistics.RatingStatisticsViewModel_HiltModules;
import com.torlenor.wardrobe.ui.statistics.SeasonStatisticsFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.statistics.SeasonStatisticsViewModel_HiltModules;
import com.torlenor.wardrobe.ui.statistics.SizeStatisticsFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.statistics.SizeTypeStatisticsFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.statistics.SizeTypeStatisticsViewModel_HiltModules;
import com.torlenor.wardrobe.ui.statistics.StatisticsResultFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.statistics.StatisticsResultViewModel_HiltModules;
import com.torlenor.wardrobe.ui.statistics.SubCategoryStatisticsFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.statistics.TagStatisticsFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.statistics.TagStatisticsViewModel_HiltModules;
import com.torlenor.wardrobe.ui.statistics.TagTypeStatisticsFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.statistics.TagTypeStatisticsViewModel_HiltModules;
import com.torlenor.wardrobe.ui.statistics.chart.StatisticsChartOverviewFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.statistics.chart.StatisticsChartOverviewViewModel_HiltModules;
import com.torlenor.wardrobe.ui.statistics.chart.StatisticsChartYearlyFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.statistics.chart.StatisticsChartYearlyViewModel_HiltModules;
import com.torlenor.wardrobe.ui.tryon.TryOnActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.tryon.TryOnHistoryActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.wardrobe.CutoutEditorActivity_GeneratedInjector;
import com.torlenor.wardrobe.ui.wardrobe.WardrobeFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.wardrobe.WardrobeViewModel_HiltModules;
import com.torlenor.wardrobe.ui.wardrobemanagement.WardrobeManagementFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.wardrobemanagement.WardrobeManagementViewModel_HiltModules;
import com.torlenor.wardrobe.ui.wardrobesearch.WardrobeSearchFragment_GeneratedInjector;
import com.torlenor.wardrobe.ui.wardrobesearch.WardrobeSearchViewModel_HiltModules;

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

import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import javax.inject.Singleton;

/**
 * Acts only as a namespace: every component, builder and builder module of the tree is a nested
 * type here, and the nested names (SingletonC, ActivityC and so on) are the ones Dagger's graph
 * refers to.
 */
public final class WardrobeApplication_HiltComponents {
  /**
   * Private so the holder is never instantiated; nothing in it has instance state, and all use
   * goes through the nested static types.
   */
  private WardrobeApplication_HiltComponents() {
  }

  /**
   * Root of the tree. Its modules, and so their bindings, are visible to every descendant
   * component. ActivityRetainedCBuilderModule and ServiceCBuilderModule are the two links that
   * attach children here; removing either would cut off that whole branch.
   * ApplicationContextModule is the Hilt module that provides the application Context. AppModule,
   * DatabaseModule, NetworkModule, StoreMembershipModule and WeatherModule are installed at this
   * level, so each binding they hold is shared across the whole app rather than per activity or
   * fragment.
   */
  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          DatabaseModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          NetworkModule.class,
          StoreMembershipModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          WeatherModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements WardrobeApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Makes ServiceC a child of whichever component installs this module; only SingletonC installs
   * it, so services are injected from the root's graph and see no activity-level bindings.
   */
  @Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Exposes ServiceC's builder under Hilt's generic ServiceComponentBuilder type, which is what
     * the ServiceComponentManager entry point on SingletonC hands out when a service needs its
     * component.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Makes ActivityRetainedC a child of SingletonC, the only component installing this module, so
   * each retained component sees the root's bindings.
   */
  @Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Binds ActivityRetainedC's builder to Hilt's ActivityRetainedComponentBuilder so the builder
     * entry point on SingletonC can return it; this is the first step on the path from the
     * application graph down to an activity.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Makes ActivityC a child of ActivityRetainedC (the only component installing it), so each
   * activity component sits under a retained component rather than directly under the root.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * Lets ActivityRetainedC, through its ActivityComponentBuilderEntryPoint, hand out a builder
     * of ActivityC under Hilt's ActivityComponentBuilder type.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Makes ViewModelC a child of ActivityRetainedC, alongside ActivityC. ViewModels therefore see
   * the retained component's bindings but none bound only in ActivityC or FragmentC.
   */
  @Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * Exposes ViewModelC's builder as ViewModelComponentBuilder. Because it is bound in
     * ActivityRetainedC, the descendant ActivityC can also reach it, which its ViewModel factory
     * entry point relies on.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  @Subcomponent(
      modules = {
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          WardrobeManagementViewModel_HiltModules.KeyModule.class,
          WardrobePickerViewModel_HiltModules.KeyModule.class,
          WardrobeSearchViewModel_HiltModules.KeyModule.class,
          WardrobeViewModel_HiltModules.KeyModule.class,
          WebDAVBackupViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          AccountCenterViewModel_HiltModules.KeyModule.class,
          AuthViewModel_HiltModules.KeyModule.class,
          BatchItemEditViewModel_HiltModules.KeyModule.class,
          BatchSmartInputViewModel_HiltModules.KeyModule.class,
          BodyDataViewModel_HiltModules.KeyModule.class,
          BrandManagementViewModel_HiltModules.KeyModule.class,
          BrandStatisticsViewModel_HiltModules.KeyModule.class,
          CalendarViewModel_HiltModules.KeyModule.class,
          CategoryDetailViewModel_HiltModules.KeyModule.class,
          CategoryManagementViewModel_HiltModules.KeyModule.class,
          CategoryStatisticsViewModel_HiltModules.KeyModule.class,
          ChangeEmailViewModel_HiltModules.KeyModule.class,
          ChangePasswordViewModel_HiltModules.KeyModule.class,
          ColorEditViewModel_HiltModules.KeyModule.class,
          ColorManagementViewModel_HiltModules.KeyModule.class,
          ColorStatisticsViewModel_HiltModules.KeyModule.class,
          DeleteAccountViewModel_HiltModules.KeyModule.class,
          DeviceManagementViewModel_HiltModules.KeyModule.class,
          EmailCodeAuthViewModel_HiltModules.KeyModule.class,
          InspirationCollectionManagementViewModel_HiltModules.KeyModule.class,
          InspirationContainerViewModel_HiltModules.KeyModule.class,
          InspirationDetailViewModel_HiltModules.KeyModule.class,
          InspirationOverviewViewModel_HiltModules.KeyModule.class,
          InspirationViewModel_HiltModules.KeyModule.class,
          ItemContainerViewModel_HiltModules.KeyModule.class,
          ItemDetailViewModel_HiltModules.KeyModule.class,
          ItemExportViewModel_HiltModules.KeyModule.class,
          ItemOverviewViewModel_HiltModules.KeyModule.class,
          ItemSelectionViewModelSimple_HiltModules.KeyModule.class,
          LocalBackupViewModel_HiltModules.KeyModule.class,
          LocationManagementViewModel_HiltModules.KeyModule.class,
          LocationStatisticsViewModel_HiltModules.KeyModule.class,
          MatchContainerViewModel_HiltModules.KeyModule.class,
          MatchOverviewViewModel_HiltModules.KeyModule.class,
          MatchSelectionViewModel_HiltModules.KeyModule.class,
          MatchViewModel_HiltModules.KeyModule.class,
          MemberViewModel_HiltModules.KeyModule.class,
          OccasionManagementViewModel_HiltModules.KeyModule.class,
          OccasionPickerViewModel_HiltModules.KeyModule.class,
          OfficialCloudBackupViewModel_HiltModules.KeyModule.class,
          OptionEditViewModel_HiltModules.KeyModule.class,
          PriceStatisticsViewModel_HiltModules.KeyModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          PurchaseDateStatisticsViewModel_HiltModules.KeyModule.class,
          RandomMatchRuleEditViewModel_HiltModules.KeyModule.class,
          RandomMatchRulesViewModel_HiltModules.KeyModule.class,
          RandomMatchesViewModel_HiltModules.KeyModule.class,
          RangeStatisticsViewModel_HiltModules.KeyModule.class,
          RatingStatisticsViewModel_HiltModules.KeyModule.class,
          RecycleBinViewModel_HiltModules.KeyModule.class,
          RelatedItemPickerViewModel_HiltModules.KeyModule.class,
          RelatedMatchesViewModel_HiltModules.KeyModule.class,
          SeasonStatisticsViewModel_HiltModules.KeyModule.class,
          SizeManagementViewModel_HiltModules.KeyModule.class,
          SizeStatisticsViewModel_HiltModules.KeyModule.class,
          com.torlenor.wardrobe.ui.statistics.SizeStatisticsViewModel_HiltModules.KeyModule.class,
          SizeTypeManagementViewModel_HiltModules.KeyModule.class,
          SizeTypeStatisticsViewModel_HiltModules.KeyModule.class,
          SmartInputViewModel_HiltModules.KeyModule.class,
          StatisticsChartOverviewViewModel_HiltModules.KeyModule.class,
          StatisticsChartYearlyViewModel_HiltModules.KeyModule.class,
          StatisticsResultViewModel_HiltModules.KeyModule.class,
          SubCategoryManagementViewModel_HiltModules.KeyModule.class,
          SubCategoryStatisticsViewModel_HiltModules.KeyModule.class,
          com.torlenor.wardrobe.ui.statistics.SubCategoryStatisticsViewModel_HiltModules.KeyModule.class,
          TagManagementViewModel_HiltModules.KeyModule.class,
          TagStatisticsViewModel_HiltModules.KeyModule.class,
          TagTypeManagementViewModel_HiltModules.KeyModule.class,
          TagTypeStatisticsViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Builder used by the retained-component entry point on SingletonC; all its methods come from
    // ActivityRetainedComponentBuilder.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Per-activity component. It carries no scope annotation, so only unscoped bindings or bindings
   * scoped by an ancestor can be resolved here. Each *_GeneratedInjector interface lets it inject
   * that activity's fields; an activity missing from this list cannot be injected through this
   * component. MainActivity_GeneratedInjector needs no import because it resolves from this file's
   * own package. The ViewModel factory entry points give the activity its default factory and
   * access to the ViewModelC builder, and the fragment and view builder entry points let fragments
   * and views inside the activity build their own child components from it.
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
      AccountCenterActivity_GeneratedInjector,
      AuthActivity_GeneratedInjector,
      ChangeEmailActivity_GeneratedInjector,
      ChangePasswordActivity_GeneratedInjector,
      DeleteAccountActivity_GeneratedInjector,
      DeviceManagementActivity_GeneratedInjector,
      EmailCodeAuthActivity_GeneratedInjector,
      CloudCoinLedgerActivity_GeneratedInjector,
      CloudCoinPurchaseActivity_GeneratedInjector,
      LocalBackupActivity_GeneratedInjector,
      OfficialCloudBackupActivity_GeneratedInjector,
      WebDAVBackupActivity_GeneratedInjector,
      ExcelImportActivity_GeneratedInjector,
      ItemSelectionActivitySimple_GeneratedInjector,
      ItemSelectionActivity_GeneratedInjector,
      MarkEditorActivity_GeneratedInjector,
      MatchSelectionActivity_GeneratedInjector,
      MemberActivity_GeneratedInjector,
      PinEditorActivity_GeneratedInjector,
      RandomMatchRuleEditActivity_GeneratedInjector,
      RandomMatchRulesActivity_GeneratedInjector,
      RandomMatchesActivity_GeneratedInjector,
      TryOnActivity_GeneratedInjector,
      TryOnHistoryActivity_GeneratedInjector,
      CutoutEditorActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Builder returned through ActivityRetainedC's entry point. It declares nothing itself, so the
    // inputs an activity component needs are exactly those of ActivityComponentBuilder.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Installed only in ActivityC, making FragmentC a child of the activity component; a fragment
   * therefore sees its host activity's bindings and those of every component above it.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Binds FragmentC's builder to FragmentComponentBuilder, which ActivityC exposes through
     * FragmentComponentManager's builder entry point.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed only in ActivityC, so ViewC hangs directly off the activity component and does not
   * see any fragment-level bindings.
   */
  @Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * Binds ViewC's builder to ViewComponentBuilder, the type ActivityC exposes through
     * ViewComponentManager's builder entry point.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Per-fragment component, including dialog fragments, with no scope annotation of its own. Its
   * only module attaches ViewWithFragmentC, so fragment-level bindings reach views that are tied
   * to a fragment. Each injector interface listed lets it inject that fragment class; a fragment
   * must be listed here to receive injection. The default ViewModel factory entry point gives the
   * fragment its factory, and the view-with-fragment builder entry point lets such views get a
   * child of this component.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements BatchItemEditFragment_GeneratedInjector,
      BatchSmartInputDialogFragment_GeneratedInjector,
      BodyDataFragment_GeneratedInjector,
      CalendarFragment_GeneratedInjector,
      CategoryDetailFragment_GeneratedInjector,
      BrandPickerDialog_GeneratedInjector,
      OccasionPickerDialog_GeneratedInjector,
      RelatedItemPickerDialog_GeneratedInjector,
      SizePickerDialog_GeneratedInjector,
      WardrobePickerDialog_GeneratedInjector,
      InspirationCollectionManagementFragment_GeneratedInjector,
      InspirationContainerFragment_GeneratedInjector,
      InspirationDetailFragment_GeneratedInjector,
      InspirationFragment_GeneratedInjector,
      InspirationOverviewFragment_GeneratedInjector,
      ItemContainerFragment_GeneratedInjector,
      ItemDetailFragment_GeneratedInjector,
      ItemDetailAttributeConfigDialogFragment_GeneratedInjector,
      ItemExportConfigFragment_GeneratedInjector,
      ItemImageManagerFragment_GeneratedInjector,
      ItemOverviewFragment_GeneratedInjector,
      ItemFilterDialog_GeneratedInjector,
      ItemFilterTypeManagementDialogFragment_GeneratedInjector,
      MatchFragment_GeneratedInjector,
      MatchContainerFragment_GeneratedInjector,
      MatchDetailFragment_GeneratedInjector,
      MatchOverviewFragment_GeneratedInjector,
      MatchFilterDialog_GeneratedInjector,
      BrandManagementFragment_GeneratedInjector,
      CategoryManagementFragment_GeneratedInjector,
      ColorEditFragment_GeneratedInjector,
      ColorManagementFragment_GeneratedInjector,
      LocationManagementFragment_GeneratedInjector,
      OccasionManagementFragment_GeneratedInjector,
      OptionEditFragment_GeneratedInjector,
      SizeManagementFragment_GeneratedInjector,
      SizeTypeManagementFragment_GeneratedInjector,
      SubCategoryManagementFragment_GeneratedInjector,
      TagManagementFragment_GeneratedInjector,
      TagTypeManagementFragment_GeneratedInjector,
      ProfileFragment_GeneratedInjector,
      RecycleBinFragment_GeneratedInjector,
      RelatedItemsFragment_GeneratedInjector,
      RelatedMatchesFragment_GeneratedInjector,
      BottomNavigationSettingsFragment_GeneratedInjector,
      SettingsFragment_GeneratedInjector,
      SizeDetailCategoryConfigFragment_GeneratedInjector,
      SizeDetailConfigEditFragment_GeneratedInjector,
      SizeDetailDefinitionManagementFragment_GeneratedInjector,
      SizeDetailManagementFragment_GeneratedInjector,
      SmartInputDialogFragment_GeneratedInjector,
      BrandStatisticsFragment_GeneratedInjector,
      CategoryStatisticsFragment_GeneratedInjector,
      ColorStatisticsFragment_GeneratedInjector,
      LocationStatisticsFragment_GeneratedInjector,
      PriceStatisticsFragment_GeneratedInjector,
      PurchaseDateStatisticsFragment_GeneratedInjector,
      RangeStatisticsFragment_GeneratedInjector,
      RatingStatisticsFragment_GeneratedInjector,
      SeasonStatisticsFragment_GeneratedInjector,
      SizeStatisticsFragment_GeneratedInjector,
      SizeTypeStatisticsFragment_GeneratedInjector,
      StatisticsResultFragment_GeneratedInjector,
      SubCategoryStatisticsFragment_GeneratedInjector,
      TagStatisticsFragment_GeneratedInjector,
      TagTypeStatisticsFragment_GeneratedInjector,
      StatisticsChartOverviewFragment_GeneratedInjector,
      StatisticsChartYearlyFragment_GeneratedInjector,
      WardrobeFragment_GeneratedInjector,
      WardrobeManagementFragment_GeneratedInjector,
      WardrobeSearchFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    // Builder reached through ActivityC; its inputs and build method all come from
    // FragmentComponentBuilder.
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * View component built from ActivityC. CurrencyEditText is the only view class with an injector
   * here, so that widget draws on activity-level bindings and not on any fragment's. There is no
   * scope annotation and no module.
   */
  @Subcomponent
  public abstract static class ViewC implements CurrencyEditText_GeneratedInjector,
      ViewComponent,
      GeneratedComponent {
    /**
     * Builder that ActivityC hands out for views; every method it has is inherited from
     * ViewComponentBuilder.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Installed only in FragmentC, which makes ViewWithFragmentC a grandchild of ActivityC through
   * the fragment rather than a sibling of ViewC.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Binds ViewWithFragmentC's builder to ViewWithFragmentComponentBuilder, which FragmentC
     * offers through its matching entry point.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Component for views bound to a fragment. It lists no injector interface and no module, so any
   * view injected from it would rely only on bindings inherited from FragmentC and its ancestors.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Builder obtained through FragmentC; everything it offers is inherited from
     * ViewWithFragmentComponentBuilder.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Component in which ViewModels are built, created as a child of ActivityRetainedC, with no
   * scope annotation. Each BindsModule here makes one ViewModel constructible by the shared Hilt
   * factory, and HiltViewModelFactory's ViewModelModule contributes the factory's own bindings.
   * The ViewModelFactoriesEntryPoint is how that factory reads the ViewModel providers out of this
   * component. Its list must stay matched name for name with the KeyModules in ActivityRetainedC,
   * and the fully qualified statistics entries separate two pairs of same-named modules, as in
   * that list.
   */
  @Subcomponent(
      modules = {
          AccountCenterViewModel_HiltModules.BindsModule.class,
          AuthViewModel_HiltModules.BindsModule.class,
          BatchItemEditViewModel_HiltModules.BindsModule.class,
          BatchSmartInputViewModel_HiltModules.BindsModule.class,
          BodyDataViewModel_HiltModules.BindsModule.class,
          BrandManagementViewModel_HiltModules.BindsModule.class,
          BrandStatisticsViewModel_HiltModules.BindsModule.class,
          CalendarViewModel_HiltModules.BindsModule.class,
          CategoryDetailViewModel_HiltModules.BindsModule.class,
          CategoryManagementViewModel_HiltModules.BindsModule.class,
          CategoryStatisticsViewModel_HiltModules.BindsModule.class,
          ChangeEmailViewModel_HiltModules.BindsModule.class,
          ChangePasswordViewModel_HiltModules.BindsModule.class,
          ColorEditViewModel_HiltModules.BindsModule.class,
          ColorManagementViewModel_HiltModules.BindsModule.class,
          ColorStatisticsViewModel_HiltModules.BindsModule.class,
          DeleteAccountViewModel_HiltModules.BindsModule.class,
          DeviceManagementViewModel_HiltModules.BindsModule.class,
          EmailCodeAuthViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          InspirationCollectionManagementViewModel_HiltModules.BindsModule.class,
          InspirationContainerViewModel_HiltModules.BindsModule.class,
          InspirationDetailViewModel_HiltModules.BindsModule.class,
          InspirationOverviewViewModel_HiltModules.BindsModule.class,
          InspirationViewModel_HiltModules.BindsModule.class,
          ItemContainerViewModel_HiltModules.BindsModule.class,
          ItemDetailViewModel_HiltModules.BindsModule.class,
          ItemExportViewModel_HiltModules.BindsModule.class,
          ItemOverviewViewModel_HiltModules.BindsModule.class,
          ItemSelectionViewModelSimple_HiltModules.BindsModule.class,
          LocalBackupViewModel_HiltModules.BindsModule.class,
          LocationManagementViewModel_HiltModules.BindsModule.class,
          LocationStatisticsViewModel_HiltModules.BindsModule.class,
          MatchContainerViewModel_HiltModules.BindsModule.class,
          MatchOverviewViewModel_HiltModules.BindsModule.class,
          MatchSelectionViewModel_HiltModules.BindsModule.class,
          MatchViewModel_HiltModules.BindsModule.class,
          MemberViewModel_HiltModules.BindsModule.class,
          OccasionManagementViewModel_HiltModules.BindsModule.class,
          OccasionPickerViewModel_HiltModules.BindsModule.class,
          OfficialCloudBackupViewModel_HiltModules.BindsModule.class,
          OptionEditViewModel_HiltModules.BindsModule.class,
          PriceStatisticsViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          PurchaseDateStatisticsViewModel_HiltModules.BindsModule.class,
          RandomMatchRuleEditViewModel_HiltModules.BindsModule.class,
          RandomMatchRulesViewModel_HiltModules.BindsModule.class,
          RandomMatchesViewModel_HiltModules.BindsModule.class,
          RangeStatisticsViewModel_HiltModules.BindsModule.class,
          RatingStatisticsViewModel_HiltModules.BindsModule.class,
          RecycleBinViewModel_HiltModules.BindsModule.class,
          RelatedItemPickerViewModel_HiltModules.BindsModule.class,
          RelatedMatchesViewModel_HiltModules.BindsModule.class,
          SeasonStatisticsViewModel_HiltModules.BindsModule.class,
          SizeManagementViewModel_HiltModules.BindsModule.class,
          SizeStatisticsViewModel_HiltModules.BindsModule.class,
          com.torlenor.wardrobe.ui.statistics.SizeStatisticsViewModel_HiltModules.BindsModule.class,
          SizeTypeManagementViewModel_HiltModules.BindsModule.class,
          SizeTypeStatisticsViewModel_HiltModules.BindsModule.class,
          SmartInputViewModel_HiltModules.BindsModule.class,
          StatisticsChartOverviewViewModel_HiltModules.BindsModule.class,
          StatisticsChartYearlyViewModel_HiltModules.BindsModule.class,
          StatisticsResultViewModel_HiltModules.BindsModule.class,
          SubCategoryManagementViewModel_HiltModules.BindsModule.class,
          SubCategoryStatisticsViewModel_HiltModules.BindsModule.class,
          com.torlenor.wardrobe.ui.statistics.SubCategoryStatisticsViewModel_HiltModules.BindsModule.class,
          TagManagementViewModel_HiltModules.BindsModule.class,
          TagStatisticsViewModel_HiltModules.BindsModule.class,
          TagTypeManagementViewModel_HiltModules.BindsModule.class,
          TagTypeStatisticsViewModel_HiltModules.BindsModule.class,
          WardrobeManagementViewModel_HiltModules.BindsModule.class,
          WardrobePickerViewModel_HiltModules.BindsModule.class,
          WardrobeSearchViewModel_HiltModules.BindsModule.class,
          WardrobeViewModel_HiltModules.BindsModule.class,
          WebDAVBackupViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Builder that the ViewModel factory reaches through the ViewModelComponentBuilder binding in
    // ActivityRetainedC; its methods all come from that interface.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }
}
