/*
 * Fills the three injected fields of a WardrobeFragment from providers that are stored when this
 * injector is constructed. injectMembers asks each provider for a value and hands it to the
 * matching static setter, in the order network repository, refresh event manager, wardrobe
 * manager. Other code can call the static setters on their own to set a single field.
 */
package com.torlenor.wardrobe.ui.wardrobe;

import com.torlenor.wardrobe.data.repository.NetworkRepository;
import com.torlenor.wardrobe.manager.RefreshEventManager;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WardrobeFragment_MembersInjector implements MembersInjector<WardrobeFragment> {
  private final Provider<NetworkRepository> networkRepositoryProvider;

  private final Provider<RefreshEventManager> refreshEventManagerProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public WardrobeFragment_MembersInjector(
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider,
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.networkRepositoryProvider = networkRepositoryProvider;
    this.refreshEventManagerProvider = refreshEventManagerProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  public static MembersInjector<WardrobeFragment> create(
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider,
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new WardrobeFragment_MembersInjector(networkRepositoryProvider, refreshEventManagerProvider, wardrobeManagerProvider);
  }

  @Override
  public void injectMembers(WardrobeFragment instance) {
    // Each call asks the providers again, so whether fragments share an instance depends on how
    // each provider is bound. Results are stored without any null check.
    injectNetworkRepository(instance, networkRepositoryProvider.get());
    injectRefreshEventManager(instance, refreshEventManagerProvider.get());
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
  }

  public static void injectNetworkRepository(WardrobeFragment instance,
      NetworkRepository networkRepository) {
    // Writes the field directly, so the fragment's field must stay visible to this package; making
    // it private would stop this line from compiling.
    instance.networkRepository = networkRepository;
  }

  public static void injectRefreshEventManager(WardrobeFragment instance,
      RefreshEventManager refreshEventManager) {
    instance.refreshEventManager = refreshEventManager;
  }

  public static void injectWardrobeManager(WardrobeFragment instance,
      WardrobeManager wardrobeManager) {
    instance.wardrobeManager = wardrobeManager;
  }
}
