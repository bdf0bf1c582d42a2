/*
 * Members-injection contract for SecondaryDisplayActivity, implemented by ActivityC.
 */
package com.obnelia.launcher;

public interface SecondaryDisplayActivity_GeneratedInjector {
  void injectSecondaryDisplayActivity(SecondaryDisplayActivity secondaryDisplayActivity);
}
