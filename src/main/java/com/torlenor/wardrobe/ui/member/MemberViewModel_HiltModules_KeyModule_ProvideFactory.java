/*
 * Supplies the KeyModule boolean for MemberViewModel through Dagger's Factory interface, using one
 * shared, stateless instance.
 */
package com.torlenor.wardrobe.ui.member;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class MemberViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MemberViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MemberViewModel_HiltModules.KeyModule.provide();
  }

  // The holder class delays creating the single instance until create() first runs. JVM class
  // initialization makes that creation thread-safe.
  private static final class InstanceHolder {
    private static final MemberViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MemberViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
