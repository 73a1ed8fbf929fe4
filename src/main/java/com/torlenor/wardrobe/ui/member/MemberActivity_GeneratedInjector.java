/*
 * Declares the one method through which a MemberActivity receives its injected members.
 */
package com.torlenor.wardrobe.ui.member;

public interface MemberActivity_GeneratedInjector {
  void injectMemberActivity(MemberActivity memberActivity);
}
