/*
 * Shows a draggable floating button over the activity's window that saves a JPEG screenshot of the
 * window to external storage. show() inflates the button into the window's root view, restores its
 * saved offset before the first draw, and wires up drag, screenshot and close handling. hide()
 * stores the offset in AppPreferences and removes the view. A tap starts a ScreenShotTask:
 * onPreExecute hides the button and captures the window on the UI thread, doInBackground writes
 * the JPEG, and onPostExecute frees the drawing cache and shows the button again. A null
 * buttonView means the button is not shown, and hide, savePosition and setVisible then do nothing.
 */
package com.garrotor.droid.foxwogx.v2.adpreview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Ad preview screenshot button
 */
public class AdPreviewButton {
    /**
     * File names are precise to the second, so two screenshots taken within the same second get
     * the same name.
     */
    private static final String TIMESTAMP_PATTERN = "yyyyMMdd_HHmmss";

    /**
     * Null whenever the button is not attached; show() creates it and hide() clears it.
     */
    private View buttonView;
    private BaseActivity activity;

    /**
     * Quality on the 0–100 scale that Bitmap.compress takes; it is widened to int at the call.
     */
    private static final byte JPEG_QUALITY = 80;

    public AdPreviewButton(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Takes device screenshot
     */
    private void takeScreenshot() {
        // Runs on the shared thread pool rather than the serial default executor, so the file
        // write does not queue behind other AsyncTasks.
        new ScreenShotTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Applies the pixel offset stored by savePosition, relative to where layout placed the view.
     */
    private void updateButtonPosition() {
        if (buttonView != null) {
            // Set button position
            float x = AppPreferences.getInstance().getAdScreenshotButtonX();
            float y = AppPreferences.getInstance().getAdScreenshotButtonY();

            buttonView.setTranslationX(x);
            buttonView.setTranslationY(y);
        }
    }

    public void show() {
        if (buttonView == null) {
            // Inflated with no parent; the layout params are supplied when it is added to the root
            // below.
            buttonView = LayoutInflater.from(activity).inflate(R.layout.ad_preview_button, null);

            // Setup button click
            buttonView.findViewById(R.id.screenshotButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takeScreenshot();
                }
            });

            // Setup close button click
            buttonView.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPreferences.getInstance().setAdPreviewShowScreenshotButton(false);

                    // Saved here and again inside hide(); both read the same translation, so the
                    // stored values agree.
                    savePosition();

                    hide();
                }
            });

            android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // Added to the window's topmost view so the button floats over the activity's content.
            android.view.ViewGroup parent = (android.view.ViewGroup) activity.getWindow().getDecorView().getRootView();
            parent.addView(buttonView, lp);

            buttonView.setOnTouchListener(new View.OnTouchListener() {
                // Raw screen coordinates of the last ACTION_DOWN, used only to tell a drag apart
                // from a small jitter.
                private float downX;
                private float downY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getRawX();
                            downY = event.getRawY();

                            // Consuming DOWN is required for this view to receive the MOVE and UP
                            // events that follow.
                            return true;

                        case MotionEvent.ACTION_MOVE:
                            float dX = event.getRawX() - downX;
                            float dY = event.getRawY() - downY;

                            // The button moves only once the finger is more than 20 px from the
                            // down point on either axis. Example: down at (100, 100) and move to
                            // (115, 110) gives no move; move to (125, 100) gives dX = 25, so
                            // translationX = 125 − width/2, which is 85 for an 80 px wide button.
                            if (Math.abs(dX) > 20 || Math.abs(dY) > 20) {
                                // width/2 and height/2 are integer divisions, so an odd size
                                // rounds down.
                                buttonView.setTranslationX(event.getRawX() - buttonView.getWidth() / 2);
                                buttonView.setTranslationY(event.getRawY() - buttonView.getHeight() / 2);
                            }

                            return true;

                        case MotionEvent.ACTION_UP:
                            return true;
                    }
                    return false;
                }
            });

            // Applies the saved translation after layout but before the first draw, so the button
            // appears in place without a visible jump.
            buttonView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    buttonView.getViewTreeObserver().removeOnPreDrawListener(this);

                    updateButtonPosition();

                    // Returning false cancels this drawing pass, so the frame is redrawn with the
                    // new translation.
                    return false;
                }
            });
        }
    }

    public void hide() {
        if (buttonView != null) {
            // Stored before removal because buttonView is nulled below; a later show() inflates a
            // new view and restores these values.
            savePosition();

            android.view.ViewGroup rootViewGroup = (android.view.ViewGroup) activity.getWindow().getDecorView().getRootView();
            rootViewGroup.removeView(buttonView);

            buttonView = null;
        }
    }

    public void savePosition() {
        if (buttonView != null) {
            AppPreferences.getInstance().setAdScreenshotButtonX(buttonView.getTranslationX());
            AppPreferences.getInstance().setAdScreenshotButtonY(buttonView.getTranslationY());
        }
    }

    /**
     * Only toggles visibility without detaching, so the position and listeners are kept.
     */
    public void setVisible(boolean visible) {
        if (buttonView != null) {
            buttonView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private class ScreenShotTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set on the UI thread in onPreExecute and read in doInBackground; AsyncTask runs these
         * calls in that order.
         */
        private Bitmap screenshot;
        /**
         * Kept so that onPostExecute can turn off the drawing cache that captureWindow enabled.
         */
        private View decorView;

        @Override
        protected Boolean doInBackground(Void... params) {
            // A null screenshot, for example when capture threw, returns false without writing
            // anything.
            boolean saveOK = false;

            try {
                if (screenshot != null) {
                    saveOK = saveScreenshot(screenshot);
                }
            } catch (Exception e) {
                VerveLogger.log("ScreenShotTask: cannot save bitmap, e: " + e.getMessage());
            }

            return saveOK;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hide the screenshot button
            buttonView.setVisibility(View.GONE);

            // The button was set GONE just above, so drawing the decor view into its cache leaves
            // it out; an exception leaves screenshot null.
            try {
                screenshot = captureWindow(activity);
            } catch (Exception e) {
                VerveLogger.log("ScreenShotTask: cannot take screenshot, e: " + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(Boolean saveOK) {
            super.onPostExecute(saveOK);

            // Null only if captureWindow threw before reaching its first assignment.
            if (decorView != null) {
                try {
                    decorView.setDrawingCacheEnabled(false);
                    decorView.destroyDrawingCache();

                    if (screenshot != null) {
                        screenshot.recycle();
                        screenshot = null;
                    }
                } catch (Exception e) {
                    VerveLogger.log("ScreenShotTask: cannot destroy drawing cache, e: " + e.getMessage());
                }
                decorView = null;
            }

            // Force a system GC call to free memory
            System.gc();
            System.gc();

            // Show the screenshot button
            buttonView.setVisibility(View.VISIBLE);
        }

        /**
         * Renders the decor view into its drawing cache and, unless the window has
         * FLAG_FULLSCREEN, crops the status bar off the top.
         */
        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        private Bitmap captureWindow(Activity activity) {
            Bitmap bitmap;

            // View which displays the screen contents
            decorView = activity.getWindow().getDecorView();
            decorView.setDrawingCacheEnabled(true);
            decorView.buildDrawingCache();

            // Get original bitmap
            Bitmap drawingCache = decorView.getDrawingCache();
            bitmap = drawingCache;

            // Calculate status bar height
            Rect frame = new Rect();
            decorView.getWindowVisibleDisplayFrame(frame);
            // The top of the visible frame is taken as the status bar height.
            int statusBarHeight = frame.top;

            // Get display width and height
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int realWidth = size.x;
            int realHeight = size.y;

            // If the activity is in full screen mode ignore the status bar height when cropping the original bitmap
            int flags = activity.getWindow().getAttributes().flags;
            boolean fullScreen = (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            if (!fullScreen) {
                // Example: on a 1080×1920 display with frame.top = 72, the crop keeps rows 72
                // through 1919 and yields a 1080×1848 bitmap.
                bitmap = Bitmap.createBitmap(drawingCache, 0, statusBarHeight, realWidth, realHeight - statusBarHeight);

                // Recycle the old bitmap
                drawingCache.recycle();
            }

            // In fullscreen this is the drawing cache itself; otherwise it is the new cropped
            // copy.
            return bitmap;
        }

        /**
         * Compresses the bitmap as JPEG into the given path and recycles the bitmap afterwards
         */
        private boolean writeJpeg(Bitmap srcBmp, final String path) {
            // ok becomes true only when compress returns without throwing.
            boolean ok = false;
            FileOutputStream fos = null;

            File file = new File(path);

            try {
                // createNewFile does nothing when the file already exists; the stream then
                // overwrites it.
                file.createNewFile();
                fos = new FileOutputStream(file);
                srcBmp.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
                ok = true;
            } catch (Exception e) {
                VerveLogger.log("Failed creating file: " + file.getAbsolutePath());

                e.printStackTrace();
            } finally {
                if (null != fos) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        // Ignore closing issues
                    }
                }

                // Runs on every path, so srcBmp must not be used after this call.
                srcBmp.recycle();
            }

            return ok;
        }


        /**
         * Write the byte array to file
         */
        private boolean writeBytes(byte[] bytes, final String path) {
            // Uses the same open, write and close pattern as writeJpeg, but for raw bytes and with
            // nothing recycled.
            boolean ok = false;

            File file = new File(path);

            FileOutputStream fos = null;

            try {
                file.createNewFile();
                fos = new FileOutputStream(file);
                fos.write(bytes);
                ok = true;
            } catch (Exception e) {
                VerveLogger.log("Failed creating file: " + file.getAbsolutePath());

                e.printStackTrace();
            } finally {
                if (null != fos) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        // Ignore closing issues
                    }
                }
            }

            return ok;
        }

        /**
         * Saves the bitmap as a timestamped JPEG file in the screenshots folder on external storage
         */
        private boolean saveScreenshot(final Bitmap srcBmp) {
            boolean ok = false;

            if (srcBmp != null) {
                // This is the same folder under the external storage root that both adapters list;
                // it is not created here.
                File parentFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), ScreenShotAdapter.FOLDER_NAME);
                // Locale.US keeps the digits ASCII regardless of the device's locale.
                SimpleDateFormat s = new SimpleDateFormat(TIMESTAMP_PATTERN, Locale.US);
                // Builds <folder>/<yyyyMMdd_HHmmss>.jpg from the current time.
                String path = String.format("%s%s%s.jpg", parentFolder.getPath(), File.separator, s.format(new Date()));

                ok = writeJpeg(srcBmp, path);
                if (!ok) {
                    VerveLogger.log("Failed saving screenshot");
                }
            }

            return ok;
        }

    }
}
