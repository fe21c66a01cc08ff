/*
 * Wires a navigation-bar image button to the configured live stream, and shows the button's
 * container only while a live streaming item is known. attachTo finds the button and installs a
 * touch listener. That listener counts a tap only when both the down and the up events land inside
 * the button's bounds, less a strip on the left. A tap calls openLiveStream, which reads the item
 * from the config manager and sends it to the video player or an iframe page, depending on its
 * delivery method. refreshAvailability loads a missing item and shows or hides the button from the
 * load callback. Problems go to handleFailure, which picks a dialog by failure kind; the
 * not-available dialog lists the schedule in the device's time format.
 */
package com.garrotor.droid.adwrapper.v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.capi.LiveStreamingDayPart;
import com.garrotor.capi.LiveStreamingItem;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;
import com.garrotor.droid.foxwogx.v2.videoplayer.VideoPlayerParams;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class LiveStreamButton {
    private static final String LIVE_STREAM_TITLE = "Live Stream";
    /**
     * A weak reference does not keep the activity from being garbage collected, so getActivity can
     * return null later and every caller must check for it.
     */
    private WeakReference<BaseActivity> activityRef;

    /**
     * Left-side hit slop amount in DP
     */
    private static int hitPaddingDp = 6;

    /**
     * This field stays null until attachTo finds R.id.liveStreamButton in the given view, and
     * setButtonVisible and the refresh callbacks check it before use.
     */
    private CssImageButton liveStreamButton;

    LiveStreamButton(BaseActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    private BaseActivity getActivity() {
        if (activityRef != null && activityRef.get() != null) {
            return activityRef.get();
        }
        return null;
    }

    private void openLiveStream() {

        // Every recognised tap is reported here first, even when the checks below then open
        // nothing.
        VerveApplication.getInstance().getConfigManager().notifyLiveStreamingTapped();
        
        BaseActivity activity = getActivity();
        // When the current activity is already a LiveStreamingActivity, the method ends here
        // without opening anything or showing any dialog.
        if (activity instanceof LiveStreamingActivity) {
            return;
        }
        if (activity != null) {
            LiveStreamingItem liveStreamingItem = VerveApplication.getInstance().getConfigManager().getLiveStreamingItem();
            if (liveStreamingItem == null) {
                return;
            }
            // An item that exists but is outside its schedule leads to the not-available dialog,
            // which lists its day parts.
            if (!liveStreamingItem.isActiveNow()) {
                handleFailure(activity, liveStreamingItem, null, FailureKind.FAILURE_NOT_AVAILABLE);
                return;
            }
            switch (liveStreamingItem.getMethod()) {

                case DeliveryMethod.DELIVERY_M3U8:

                    // An m3u8 item with an empty delivery value falls through to the break, so the
                    // tap does nothing.
                    if (!TextUtils.isEmpty(liveStreamingItem.getDeliveryValue())) {
                        try {
                            // The delivery value is passed as the stream URL with an empty third
                            // argument and the HLS MIME type.
                            VideoPlayerParams params =
                                    new VideoPlayerParams(LIVE_STREAM_TITLE,
                                            liveStreamingItem.getDeliveryValue(),
                                            "",
                                            "application/x-mpegurl");

                            VerveUtils.launchVideoPlayer(params, activity);
                        }catch (Exception ex) {
                            // Any exception from building the params or launching the player is
                            // treated as a player failure, which offers an external player when
                            // the URL is valid.
                            handleFailure(activity, liveStreamingItem, ex, FailureKind.FAILURE_PLAYER);
                        }

                    }
                    break;

                case DeliveryMethod.DELIVERY_IFRAME: {
                    showIframe(liveStreamingItem.getDeliveryValue());
                    break;
                }

                default:
                    // The exception exists only so that handleFailure logs the bad method value;
                    // the user sees the generic misconfigured alert.
                    handleFailure(activity, liveStreamingItem, new Exception("Incorrect delivery method:" + liveStreamingItem.getMethod()), FailureKind.FAILURE_MISCONFIGURED);
                    break;

            }
        }
    }

    /**
     * Sets the container's visibility from whatever item is already cached. refreshAvailability
     * can change it later only if this method has already stored the button.
     */
    public void attachTo(View navView) {
        liveStreamButton = (CssImageButton) navView.findViewById(R.id.liveStreamButton);
        if (liveStreamButton != null) {
            setButtonVisible(VerveApplication.getInstance().getConfigManager().getLiveStreamingItem() != null);
            liveStreamButton.setOnTouchListener(new View.OnTouchListener() {

                // Records whether ACTION_DOWN landed inside the hit rectangle, so that ACTION_UP
                // opens the stream only for a press that both started and ended inside.
                private boolean pressed = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    final int what = event.getAction();
                    // While the button is disabled, down, cancel and up events are ignored but are
                    // still consumed by the final return.
                    if (liveStreamButton.isEnabled()) {
                        // The mask removes the pointer-index bits, so multi-touch variants of
                        // these actions still match.
                        switch (what & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                Rect r = new Rect();
                                r.set(0, 0, liveStreamButton.getWidth(), liveStreamButton.getHeight());
                                // Moving the left edge right removes a strip from the hit area.
                                // For example, if dpToPx gives 12 for a 100-pixel-wide button,
                                // only x values from 12 to 99 count, because Rect.contains
                                // excludes the right edge.
                                r.left = r.left + VerveUtils.dpToPx(hitPaddingDp, liveStreamButton.getContext());
                                if (r.contains(x, y)) {
                                    liveStreamButton.setPressed(true);
                                    pressed = true;
                                } else {
                                    liveStreamButton.setPressed(false);
                                    pressed = false;
                                }
                                return true;
                            case MotionEvent.ACTION_CANCEL:
                                liveStreamButton.setPressed(false);
                                pressed = false;
                                return true;
                            case MotionEvent.ACTION_UP:
                                r = new Rect();
                                r.set(0, 0, liveStreamButton.getWidth(), liveStreamButton.getHeight());
                                // add the extended hit area for the button
                                r.left = r.left + VerveUtils.dpToPx(hitPaddingDp, liveStreamButton.getContext());
                                // Both conditions are needed: an up event inside the rectangle
                                // after a down event outside it does not open anything.
                                if (r.contains(x, y) && pressed) {
                                    openLiveStream();
                                }
                                liveStreamButton.setPressed(false);
                                pressed = false;
                                return true;
                        }
                    }
                    // Compares the raw action without the mask and runs even when the button is
                    // disabled. Leaving the area clears only the pressed look, not the pressed
                    // flag, so sliding back in before lifting still opens the stream.
                    if(what == MotionEvent.ACTION_MOVE) {
                        Rect r = new Rect();
                        r.set(0, 0, liveStreamButton.getWidth(), liveStreamButton.getHeight());
                        // add the extended hit area for the button
                        r.left = r.left + VerveUtils.dpToPx(hitPaddingDp, liveStreamButton.getContext());
                        if (!r.contains(x, y)) {
                            liveStreamButton.setPressed(false);
                        }

                    }
                    // Returning true consumes every event, so the view's own click handling never
                    // runs and this listener alone decides when a tap happens.
                    return true;
                }
            });

        }

    }

    /**
     * A NavigationActivity shows the URI as a static page. Any other activity starts
     * LiveStreamingActivity through createIntent, which is given only the activity and not the
     * URI.
     */
    private void showIframe(String uri) {
        BaseActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof NavigationActivity) {
                ((NavigationActivity)activity).showStaticPage(uri);
            }else{
                activity.startActivity(LiveStreamingActivity.createIntent(activity));
            }
        }
    }

    /**
     * Loads only when no item is cached. When an item already exists, this method leaves the
     * visibility unchanged. On failure the warning is logged and the container is hidden.
     */
    public void refreshAvailability() {
        if (VerveApplication.getInstance().getConfigManager().getLiveStreamingItem() == null) {
            VerveApplication.getInstance().getConfigManager().loadLiveStreaming(new ContentApiManager.LoadCallback() {
                @Override
                public void onSuccess() {
                    if (liveStreamButton != null) {
                        setButtonVisible(true);
                    }
                }

                @Override
                public void onFailure() {
                    VerveLogger.warnMessage("Live Streaming not available !");
                    if (liveStreamButton != null) {
                        setButtonVisible(false);
                    }
                }
            });
        }
    }

    /**
     * Hides or shows the button's parent rather than the button, so GONE collapses the whole
     * container. The parent is cast to View without a check.
     */
    private void setButtonVisible(boolean val) {
        if (liveStreamButton != null) {
            View parent = (View) liveStreamButton.getParent();
            parent.setVisibility(val ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Source-retained annotation used here as a holder for the string constants that
     * openLiveStream's switch compares against.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeliveryMethod {
        String DELIVERY_M3U8    = "m3u8";
        String DELIVERY_IFRAME  = "iframe";
    }

    /**
     * Integer constants that mark the kind parameter of handleFailure and select its dialog.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FailureKind {
        int FAILURE_PLAYER = 0;
        int FAILURE_MISCONFIGURED = 1;
        int FAILURE_NOT_AVAILABLE = 2;
    }

    private void handleFailure(BaseActivity activity, @NonNull LiveStreamingItem item, @Nullable Exception ex, @FailureKind int kind) {

        // Any supplied exception is logged under the same message, including the misconfiguration
        // case.
        if (ex != null) {
            VerveLogger.warn("Video player error", ex);
        }

        switch (kind) {

            case FailureKind.FAILURE_PLAYER:
                // For player failures, a valid delivery URL leads to the dialog that offers an
                // external player; otherwise an invalid-URL alert is shown.
                String url = item.getDeliveryValue();
                if (URLUtil.isValidUrl(url)) {
                    VerveUtils.showExternalPlayerDialog(url, activity);
                } else {
                    VerveUtils.showAlertDialog(activity.getString(R.string.video_error), activity.getString(R.string.video_error_not_valid_url),activity);
                }
                break;

            case FailureKind.FAILURE_MISCONFIGURED:
                VerveUtils.showAlertDialog(activity.getString(R.string.video_error), activity.getString(R.string.video_error_misconfigured),activity);
                break;

            case FailureKind.FAILURE_NOT_AVAILABLE:

                // Builds one line per day part with a non-empty day, as "<from> to <to>" followed
                // by a newline, and this text fills the not-available message.
                StringBuilder sb = new StringBuilder();
                for (LiveStreamingDayPart dayPart : item.getDayParts()) {
                    String day = dayPart.getDay();
                    if (!TextUtils.isEmpty(day.toLowerCase())) {
                        sb.append(formatDayPart(activity, dayPart, false))
                                .append(" to ").append(formatDayPart(activity, dayPart, true))
                                .append("\n");
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(String.format(activity.getString(R.string.live_streaming_not_available), sb.toString())).setCancelable(true)
                        .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
                break;

        }

    }

    /**
     * Returns the raw time string unchanged when the time or the time zone is empty. Otherwise it
     * rebuilds the time in the day part's zone and prints the weekday and time in the device's
     * default zone, so the day can shift: 23:00 Sunday in a zone three hours behind the device
     * prints as Monday.
     */
    private String formatDayPart(BaseActivity context, LiveStreamingDayPart dayPart, boolean end) {
        String strTime = end ? dayPart.getToTime() : dayPart.getFromTime();
        if (TextUtils.isEmpty(strTime) || TextUtils.isEmpty(dayPart.getTimeZone())) {
            return strTime;
        }

        int hour = end ? dayPart.getEndHour() : dayPart.getStartHour();
        int minute = end ? dayPart.getEndMinute() : dayPart.getStartMinute();

        Locale locale = Locale.US;
        GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance(TimeZone.getTimeZone(dayPart.getTimeZone()), locale);
        // With Sunday as the first day of the week, setting DAY_OF_WEEK resolves to that weekday
        // within the current Sunday-started week.
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        cal.set(Calendar.DAY_OF_WEEK, dayPart.getDayOfWeek());
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        SimpleDateFormat df = new SimpleDateFormat("EEEE", locale);
        String day = df.format(cal.getTime());
        StringBuilder formatedDateSB = new StringBuilder(day).append(" ");

        // Starts from the US short time pattern, for example "h:mm a".
        String pattern = ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, locale)).toLocalizedPattern();

        SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale);
        TimeZone tz = TimeZone.getDefault();
        formatter.setTimeZone(tz);

        String localTime;
        // The device's 24-hour setting decides the hour letter. In 24-hour mode "h:mm a" becomes
        // "H:mm a", so 20:00 first formats as "20:00 PM"; in 12-hour mode any "H" becomes "h".
        boolean is24h = android.text.format.DateFormat.is24HourFormat(context);
        String oldPattern = formatter.toPattern();
        SimpleDateFormat newFormat = null;
        if (is24h) {
            oldPattern = oldPattern.replace("h", "H");
            newFormat = new SimpleDateFormat(oldPattern, locale);
            localTime = newFormat.format(cal.getTime());
        } else {
            oldPattern = oldPattern.replace("H", "h");
            newFormat = new SimpleDateFormat(oldPattern, locale);
            localTime = newFormat.format(cal.getTime());
        }

        if (is24h) {
            // Removes the AM/PM marker that the 24-hour pattern still produces, so "20:00 PM"
            // becomes "20:00 " with a trailing space.
            localTime = localTime.replace("AM", "").replace("am", "").
                    replace("PM", "").replace("pm", "");
        }

        // The result is the weekday, a space, then the local time, for example "Monday 8:00 PM".
        formatedDateSB.append(localTime);

        return formatedDateSB.toString();
    }

}
