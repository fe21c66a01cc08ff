package com.belrivia.ad.pojos;

import java.io.Serializable;

/**
 * Extra data an ad may carry; it is only parcelled along with the Ad.
 */
public class Payload implements Serializable {
}
