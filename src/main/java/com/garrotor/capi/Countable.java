/*
 * Declares one method, count, that returns an int.
 */
package com.garrotor.capi;

public abstract interface Countable
{
  public abstract int count();
}
