/*
 * Pairs a Callable's result-producing call with success and failure handlers.
 */
package com.garrotor.capi;

import java.util.concurrent.Callable;

public abstract interface TaskCallback<T> extends Callable<T> {
	
	  public abstract void onSuccess(T response);

	  public abstract void onFailure(Exception e);
}
