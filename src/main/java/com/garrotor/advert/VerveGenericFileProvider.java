package com.garrotor.advert;

/**
 * A local file provider, based on {@link androidx.core.content.FileProvider}.
 */
public class VerveGenericFileProvider extends androidx.core.content.FileProvider {

}
