/*
 * Adds readiness, locale-list and error callbacks to the registration callback it extends.
 */
package com.garrotor.capi;

import java.util.List;

public abstract interface LocaleListener extends RegistrationListener
{
  public abstract void onReady();

  public abstract void onLocales(List<LocaleInfo> localeList);

  public abstract void onError(ContentError e);
}
