package com.garrotor.advert.collect;

/**
 * The deliverer of the stored payloads (job 2009). Delivery has no code in this build; the type is
 * named here because CipherProvider hands ciphers to it.
 */
abstract class DataUploader extends CipherProvider {
}
