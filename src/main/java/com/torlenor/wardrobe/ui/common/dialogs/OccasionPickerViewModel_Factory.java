/*
 * Builds OccasionPickerViewModel instances for Dagger. The factory holds one provider for a
 * Context and one for an OccassionDao. Each get() pulls a value from both and hands them to the
 * constructor. create wraps the providers into a factory, and newInstance builds the view model
 * directly when the caller already holds both values.
 */
package com.torlenor.wardrobe.ui.common.dialogs;

import android.content.Context;

import com.torlenor.wardrobe.data.dao.OccassionDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OccasionPickerViewModel_Factory implements Factory<OccasionPickerViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<OccassionDao> occasionDaoProvider;

  public OccasionPickerViewModel_Factory(Provider<Context> contextProvider,
      Provider<OccassionDao> occasionDaoProvider) {
    this.contextProvider = contextProvider;
    this.occasionDaoProvider = occasionDaoProvider;
  }

  @Override
  public OccasionPickerViewModel get() {
    // The Context is fetched before the DAO, in the constructor's parameter order, and every call
    // returns a new view model.
    return newInstance(contextProvider.get(), occasionDaoProvider.get());
  }

  public static OccasionPickerViewModel_Factory create(Provider<Context> contextProvider,
      Provider<OccassionDao> occasionDaoProvider) {
    return new OccasionPickerViewModel_Factory(contextProvider, occasionDaoProvider);
  }

  public static OccasionPickerViewModel newInstance(Context context, OccassionDao occasionDao) {
    // No checks are made here, so null arguments reach the constructor unchanged.
    return new OccasionPickerViewModel(context, occasionDao);
  }
}
