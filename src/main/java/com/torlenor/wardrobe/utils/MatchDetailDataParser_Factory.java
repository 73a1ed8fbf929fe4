/*
 * Creates MatchDetailDataParser objects for Dagger from a single Context provider. The provider is
 * resolved only when get is called, and newInstance passes the Context straight to the parser's
 * constructor.
 */
package com.torlenor.wardrobe.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MatchDetailDataParser_Factory implements Factory<MatchDetailDataParser> {
  private final Provider<Context> contextProvider;

  public MatchDetailDataParser_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MatchDetailDataParser get() {
    // Returns a new parser on every call.
    return newInstance(contextProvider.get());
  }

  public static MatchDetailDataParser_Factory create(Provider<Context> contextProvider) {
    return new MatchDetailDataParser_Factory(contextProvider);
  }

  public static MatchDetailDataParser newInstance(Context context) {
    return new MatchDetailDataParser(context);
  }
}
