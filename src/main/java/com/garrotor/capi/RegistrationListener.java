/*
 * Declares one callback method that is given a RegistrationInfo object.
 */
package com.garrotor.capi;

abstract interface RegistrationListener
{
  public abstract void onRegistered(RegistrationInfo paramRegistrationInfo);
}
