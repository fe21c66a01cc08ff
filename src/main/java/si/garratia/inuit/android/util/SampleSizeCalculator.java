/*
 * Sizes a bitmap decode against two bounds, a bitmap size and a backstore size, leaving a zero
 * dimension out of the scaling. getFitMode picks whether to fit inside the bitmap size, fill the
 * backstore size or keep the original; fitRect turns that mode into a scaled rectangle and
 * calculateInSampleSize into a power-of-two sample size.
 */
package si.garratia.inuit.android.util;

import android.graphics.Rect;

public class SampleSizeCalculator {

    private static final String TAG = "SizeCalculator";

    private static final boolean DEBUG = true;

    /**
     * @return 0 to fit inside the bitmap size, 1 to fill the backstore size,
     *         -1 to keep the original size.
     */
    public static int getFitMode(int bitmapWidth, int bitmapHeight, int backstoreWidth, int backstoreHeight) {

        // Bitmap 400x300 with backstore 800x600 fits inside, giving 0.
        if(bitmapWidth > 0 || bitmapHeight > 0) {
            if((backstoreWidth == 0 && backstoreHeight == 0) || (backstoreWidth > bitmapWidth || backstoreHeight > bitmapHeight)) {
                return 0;
            }
        }

        // Bitmap 800x600 with backstore 400x300 fills, giving 1; two 0x0 sizes fall through to -1.
        if(backstoreWidth > 0 || backstoreHeight > 0) {
            if((bitmapWidth == 0 && bitmapHeight == 0) || (bitmapWidth >= backstoreWidth || bitmapHeight >= backstoreHeight)) {
                return 1;
            }
        }

        return -1;
    }

    public static Rect fitRect(int bitmapWidth, int bitmapHeight, int backstoreWidth, int backstoreHeight, int originalWidth, int originalHeight) {
        int fitMode = getFitMode(bitmapWidth, bitmapHeight, backstoreWidth, backstoreHeight);
        boolean fitIn = fitMode == 0;
        boolean fitOut = fitMode == 1;

        int width = fitIn ? bitmapWidth : fitOut ? backstoreWidth : originalWidth;
        int height = fitIn ? bitmapHeight : fitOut ? backstoreHeight : originalHeight;

        double widthScale = width / (double) originalWidth;
        double heightScale = height / (double) originalHeight;
        // A zero bound gives a zero scale, so that axis takes the other axis's scale and keeps the
        // aspect ratio.
        if(widthScale == 0) {
            widthScale = heightScale;
        }
        if(heightScale == 0) {
            heightScale = widthScale;
        }

        // Fitting 1600x900 inside 400x300 gives scales 0.25 and 0.333; the smaller wins, giving
        // 400x225, while fill takes the larger so both sides cover.
        double scale = fitIn ? Math.min(widthScale, heightScale) : fitOut ? Math.max(widthScale, heightScale) : 1;
        int resultWidth = (int) (originalWidth * scale);
        int resultHeight = (int) (originalHeight * scale);

        if(DEBUG) {
            String message = "max size: " + bitmapWidth + ", "
                    + bitmapHeight + ", target size: " + backstoreWidth + ", " + backstoreHeight
                    + " new: " + resultWidth + ", " + resultHeight
                    + ", orig size: " + originalWidth + ", " + originalHeight;
        }
        return new Rect(0, 0, resultWidth, resultHeight);
    }

    public static int calculateInSampleSize(int bitmapWidth, int bitmapHeight, int backstoreWidth, int backstoreHeight, int originalWidth, int originalHeight) {
        int fitMode = getFitMode(bitmapWidth, bitmapHeight, backstoreWidth, backstoreHeight);
        boolean isMaxPreffered = fitMode == 0;
        boolean fitOut = fitMode == 1;

        // Pick the size to compare against; without one there is nothing to scale.
        if(!isMaxPreffered) {
            if(fitOut) {
                bitmapWidth = backstoreWidth;
                bitmapHeight = backstoreHeight;
            } else {
                bitmapWidth = 0;
                bitmapHeight = 0;
            }
        }

        if(bitmapWidth == 0 && bitmapHeight == 0) {
            return 1;
        }

        if(originalWidth == 0 || originalHeight == 0) {
            return 1;
        }

        int power = 1;
        if(isMaxPreffered) {
            // && binds tighter than ||, so an axis with a zero bound is ignored; 1600x900 into
            // 400x300 doubles to 4, where the halved sides 200 and 112 fall short.
            while (originalWidth / power / 2 >= bitmapWidth && bitmapWidth > 0 || originalHeight / power / 2 >= bitmapHeight && bitmapHeight > 0) {
                power *= 2;
            }
        } else {
            // Doubling stops once either halved side drops below the backstore: 1600x900 for
            // 400x300 stops at 2, as 225 is below 300.
            while (originalWidth / power / 2 >= bitmapWidth && originalHeight / power / 2 >= bitmapHeight) {
                power *= 2;
            }
        }

        if(DEBUG && power > 1) {
            String message = "calculateInSampleMaxSize power: " + power + ", isMaxPreffered: " + isMaxPreffered;
        }

        return power;
    }
}
