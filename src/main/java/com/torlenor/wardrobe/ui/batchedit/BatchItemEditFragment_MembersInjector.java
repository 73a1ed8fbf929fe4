/*
 * Fills the preferenceManager field of an existing BatchItemEditFragment. The Provider is stored
 * at construction and read on each injectMembers call. The static injectPreferenceManager lets a
 * caller set the field directly with a PreferenceManager it already holds.
 */
package com.torlenor.wardrobe.ui.batchedit;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BatchItemEditFragment_MembersInjector implements MembersInjector<BatchItemEditFragment> {
  private final Provider<PreferenceManager> preferenceManagerProvider;

  public BatchItemEditFragment_MembersInjector(Provider<PreferenceManager> preferenceManagerProvider) {
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  public static MembersInjector<BatchItemEditFragment> create(
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new BatchItemEditFragment_MembersInjector(preferenceManagerProvider);
  }

  @Override
  public void injectMembers(BatchItemEditFragment instance) {
    // The Provider is read at injection time, not when this injector is built, so each injection
    // gets whatever the Provider returns at that moment.
    injectPreferenceManager(instance, preferenceManagerProvider.get());
  }

  public static void injectPreferenceManager(BatchItemEditFragment instance,
      PreferenceManager preferenceManager) {
    // Assigns the field directly, so preferenceManager must stay visible to this package.
    instance.preferenceManager = preferenceManager;
  }
}
