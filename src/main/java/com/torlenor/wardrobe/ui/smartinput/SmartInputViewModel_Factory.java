/*
 * Builds SmartInputViewModel instances from thirteen dependencies, ranging from an Android
 * Context, a recognition repository and an OCR service to seven DAOs and a preference manager. The
 * constructor or create keeps one provider per dependency. get pulls a value from each provider
 * and passes them all to newInstance, which calls the view model constructor with the same
 * arguments in the same order. The factory caches nothing, so every get call constructs a new view
 * model.
 */
package com.torlenor.wardrobe.ui.smartinput;

import android.content.Context;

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
import com.torlenor.wardrobe.utils.smartinput.ScreenshotOcrService;
import com.torlenor.wardrobe.utils.smartinput.SmartInputMapper;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements Dagger's Factory, so the container calls get whenever it needs a SmartInputViewModel
 * rather than building one itself.
 */
public final class SmartInputViewModel_Factory implements Factory<SmartInputViewModel> {
  /**
   * There is one provider per constructor parameter. Each is held for the factory's lifetime and
   * read only when get runs, so no dependency is resolved while the factory is being built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SmartRecognitionRepository> recognitionRepositoryProvider;

  private final Provider<ScreenshotOcrService> ocrServiceProvider;

  private final Provider<SmartInputMapper> mapperProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<ClassDao> classDaoProvider;

  private final Provider<SubClassDao> subClassDaoProvider;

  private final Provider<ItemBrandDao> brandDaoProvider;

  private final Provider<ColorDao> colorDaoProvider;

  private final Provider<ItemLocationDao> locationDaoProvider;

  private final Provider<TagTypeDao> tagTypeDaoProvider;

  private final Provider<TagDao> tagDaoProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  /**
   * Only stores the providers and calls none of them, so a binding that fails to resolve shows up
   * on the first get rather than at construction.
   */
  public SmartInputViewModel_Factory(Provider<Context> contextProvider,
      Provider<SmartRecognitionRepository> recognitionRepositoryProvider,
      Provider<ScreenshotOcrService> ocrServiceProvider,
      Provider<SmartInputMapper> mapperProvider,
      Provider<WardrobeManager> wardrobeManagerProvider, Provider<ClassDao> classDaoProvider,
      Provider<SubClassDao> subClassDaoProvider, Provider<ItemBrandDao> brandDaoProvider,
      Provider<ColorDao> colorDaoProvider, Provider<ItemLocationDao> locationDaoProvider,
      Provider<TagTypeDao> tagTypeDaoProvider, Provider<TagDao> tagDaoProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.contextProvider = contextProvider;
    this.recognitionRepositoryProvider = recognitionRepositoryProvider;
    this.ocrServiceProvider = ocrServiceProvider;
    this.mapperProvider = mapperProvider;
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
  public SmartInputViewModel get() {
    // Arguments are fetched left to right in constructor order. If any provider throws, the
    // providers after it are not called and no view model is made.
    return newInstance(contextProvider.get(), recognitionRepositoryProvider.get(), ocrServiceProvider.get(), mapperProvider.get(), wardrobeManagerProvider.get(), classDaoProvider.get(), subClassDaoProvider.get(), brandDaoProvider.get(), colorDaoProvider.get(), locationDaoProvider.get(), tagTypeDaoProvider.get(), tagDaoProvider.get(), preferenceManagerProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor, for code that needs a Factory built
   * from a set of providers.
   */
  public static SmartInputViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SmartRecognitionRepository> recognitionRepositoryProvider,
      Provider<ScreenshotOcrService> ocrServiceProvider,
      Provider<SmartInputMapper> mapperProvider,
      Provider<WardrobeManager> wardrobeManagerProvider, Provider<ClassDao> classDaoProvider,
      Provider<SubClassDao> subClassDaoProvider, Provider<ItemBrandDao> brandDaoProvider,
      Provider<ColorDao> colorDaoProvider, Provider<ItemLocationDao> locationDaoProvider,
      Provider<TagTypeDao> tagTypeDaoProvider, Provider<TagDao> tagDaoProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new SmartInputViewModel_Factory(contextProvider, recognitionRepositoryProvider, ocrServiceProvider, mapperProvider, wardrobeManagerProvider, classDaoProvider, subClassDaoProvider, brandDaoProvider, colorDaoProvider, locationDaoProvider, tagTypeDaoProvider, tagDaoProvider, preferenceManagerProvider);
  }

  /**
   * Takes values that are already resolved, so a caller that holds them can build the view model
   * without providers. All thirteen are passed through unchanged.
   */
  public static SmartInputViewModel newInstance(Context context,
      SmartRecognitionRepository recognitionRepository, ScreenshotOcrService ocrService,
      SmartInputMapper mapper, WardrobeManager wardrobeManager, ClassDao classDao,
      SubClassDao subClassDao, ItemBrandDao brandDao, ColorDao colorDao,
      ItemLocationDao locationDao, TagTypeDao tagTypeDao, TagDao tagDao,
      PreferenceManager preferenceManager) {
    return new SmartInputViewModel(context, recognitionRepository, ocrService, mapper, wardrobeManager, classDao, subClassDao, brandDao, colorDao, locationDao, tagTypeDao, tagDao, preferenceManager);
  }
}
