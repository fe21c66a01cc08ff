package com.garrotor.advert.collect;

/**
 * The deliverer of the stored payloads (job 2009), one of the types CipherProvider hands ciphers to.
 */
abstract class DataUploader extends CipherProvider {
}
