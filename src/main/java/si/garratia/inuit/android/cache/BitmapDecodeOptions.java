/*
 * Adds a public BitmapFactory.Options field to what ConnectionHolder holds.
 */
package si.garratia.inuit.android.cache;

import android.graphics.BitmapFactory;

class BitmapDecodeOptions extends ConnectionHolder {
    public BitmapFactory.Options options;
}
