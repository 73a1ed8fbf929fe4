/*
 * Builds BatchSmartInputViewModel instances from twelve Providers: a recognition repository, two
 * mappers, a wardrobe manager, seven DAOs, and a preference manager. The DAOs cover classes,
 * subclasses, brands, colors, locations, tag types and tags. The constructor and create only store
 * the Providers. get() resolves all twelve and passes them to newInstance, which calls the view
 * model's constructor. Each get() therefore yields a new view model, wired to whatever the
 * Providers return at that moment.
 */
package com.torlenor.wardrobe.ui.batchedit.smartinput;

import com.torlenor.wardrobe.data.dao.ClassDao;
import com.torlenor.wardrobe.data.dao.ColorDao;
import com.torlenor.wardrobe.data.dao.ItemBrandDao;
import com.torlenor.wardrobe.data.dao.ItemLocationDao;
import com.torlenor.wardrobe.data.dao.SubClassDao;
import com.torlenor.wardrobe.data.dao.TagDao;
import com.torlenor.wardrobe.data.dao.TagTypeDao;
import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.data.repository.SmartRecognitionRepository;
import com.torlenor.wardrobe.manager.WardrobeManager;
import com.torlenor.wardrobe.utils.smartinput.SmartInputMapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BatchSmartInputViewModel_Factory implements Factory<BatchSmartInputViewModel> {
  private final Provider<SmartRecognitionRepository> recognitionRepositoryProvider;

  /**
   * smartInputMapperProvider yields the SmartInputMapper from the utils package. It is separate
   * from batchMapperProvider below, which yields this package's BatchSmartInputMapper, a type
   * BatchSmartInputMapper_Factory can build.
   */
  private final Provider<SmartInputMapper> smartInputMapperProvider;

  private final Provider<BatchSmartInputMapper> batchMapperProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  /**
   * Each of the seven DAO Providers from here down is passed straight through to the view model;
   * this class never calls a DAO itself.
   */
  private final Provider<ClassDao> classDaoProvider;

  private final Provider<SubClassDao> subClassDaoProvider;

  private final Provider<ItemBrandDao> brandDaoProvider;

  private final Provider<ColorDao> colorDaoProvider;

  private final Provider<ItemLocationDao> locationDaoProvider;

  private final Provider<TagTypeDao> tagTypeDaoProvider;

  private final Provider<TagDao> tagDaoProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  /**
   * Only stores the Providers. None is called here, so building the factory creates none of the
   * twelve dependencies.
   */
  public BatchSmartInputViewModel_Factory(
      Provider<SmartRecognitionRepository> recognitionRepositoryProvider,
      Provider<SmartInputMapper> smartInputMapperProvider,
      Provider<BatchSmartInputMapper> batchMapperProvider,
      Provider<WardrobeManager> wardrobeManagerProvider, Provider<ClassDao> classDaoProvider,
      Provider<SubClassDao> subClassDaoProvider, Provider<ItemBrandDao> brandDaoProvider,
      Provider<ColorDao> colorDaoProvider, Provider<ItemLocationDao> locationDaoProvider,
      Provider<TagTypeDao> tagTypeDaoProvider, Provider<TagDao> tagDaoProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.recognitionRepositoryProvider = recognitionRepositoryProvider;
    this.smartInputMapperProvider = smartInputMapperProvider;
    this.batchMapperProvider = batchMapperProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.classDaoProvider = classDaoProvider;
    this.subClassDaoProvider = subClassDaoProvider;
    this.brandDaoProvider = brandDaoProvider;
    this.colorDaoProvider = colorDaoProvider;
    this.locationDaoProvider = locationDaoProvider;
    this.tagTypeDaoProvider = tagTypeDaoProvider;
    this.tagDaoProvider = tagDaoProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  @Override
  public BatchSmartInputViewModel get() {
    // Calls every Provider in parameter order on each get(), so any Provider that builds new
    // objects does so once per view model.
    return newInstance(recognitionRepositoryProvider.get(), smartInputMapperProvider.get(), batchMapperProvider.get(), wardrobeManagerProvider.get(), classDaoProvider.get(), subClassDaoProvider.get(), brandDaoProvider.get(), colorDaoProvider.get(), locationDaoProvider.get(), tagTypeDaoProvider.get(), tagDaoProvider.get(), preferenceManagerProvider.get());
  }

  /**
   * Same as calling the constructor with the same twelve Providers; none of them is resolved here.
   */
  public static BatchSmartInputViewModel_Factory create(
      Provider<SmartRecognitionRepository> recognitionRepositoryProvider,
      Provider<SmartInputMapper> smartInputMapperProvider,
      Provider<BatchSmartInputMapper> batchMapperProvider,
      Provider<WardrobeManager> wardrobeManagerProvider, Provider<ClassDao> classDaoProvider,
      Provider<SubClassDao> subClassDaoProvider, Provider<ItemBrandDao> brandDaoProvider,
      Provider<ColorDao> colorDaoProvider, Provider<ItemLocationDao> locationDaoProvider,
      Provider<TagTypeDao> tagTypeDaoProvider, Provider<TagDao> tagDaoProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new BatchSmartInputViewModel_Factory(recognitionRepositoryProvider, smartInputMapperProvider, batchMapperProvider, wardrobeManagerProvider, classDaoProvider, subClassDaoProvider, brandDaoProvider, colorDaoProvider, locationDaoProvider, tagTypeDaoProvider, tagDaoProvider, preferenceManagerProvider);
  }

  /**
   * Constructs the view model from dependencies that are already resolved, without touching any
   * Provider. get() delegates here after resolving all twelve.
   */
  public static BatchSmartInputViewModel newInstance(
      SmartRecognitionRepository recognitionRepository, SmartInputMapper smartInputMapper,
      BatchSmartInputMapper batchMapper, WardrobeManager wardrobeManager, ClassDao classDao,
      SubClassDao subClassDao, ItemBrandDao brandDao, ColorDao colorDao,
      ItemLocationDao locationDao, TagTypeDao tagTypeDao, TagDao tagDao,
      PreferenceManager preferenceManager) {
    return new BatchSmartInputViewModel(recognitionRepository, smartInputMapper, batchMapper, wardrobeManager, classDao, subClassDao, brandDao, colorDao, locationDao, tagTypeDao, tagDao, preferenceManager);
  }
}
