package com.garrotor.droid.adwrapper.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.garrotor.advert.VerveAdApi;
import com.garrotor.capi.ContentError;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.MediaItem;
import com.garrotor.capi.RegistrationInfo;
import com.garrotor.capi.UserPreferences;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.cache.ImageLoader;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.advert.AdSize;
import com.garrotor.droid.foxwogx.v2.flexibleui.listingads.AdUnitConfig;
import com.garrotor.droid.foxwogx.v2.flexibleui.listingads.FlowConfig;
import com.garrotor.droid.foxwogx.v2.videoplayer.VideoPlayerActivity;
import com.garrotor.droid.foxwogx.v2.videoplayer.VideoPlayerParams;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the app: unit conversion, screen and device facts, dialogs, assets,
 * media lookups, weather art and the feature switches read from the server settings.
 */
public class VerveUtils {

    public enum FlagState {ENABLED, DISABLED, OPTIONAL}

    public enum ScreenSize {
        SMALL("small"), NORMAL("normal"), LARGE("large"), XLARGE("xlarge");

        private final String name;

        ScreenSize(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum LayoutStyle {CLASSIC, COMPACT}

    public enum BreakingNewsStyle {HORIZONTAL, VERTICAL}

    public enum BreakingNewsDisplay {STACKED, TICKER, CLASSIC}

    private static final int DEFAULT_RATE_APP_DAYS = 7;
    private static final int DEFAULT_RATE_APP_SESSIONS = 5;
    private static final int DEFAULT_THUMBNAIL_WIDTH = 120;
    private static final int DEFAULT_THUMBNAIL_HEIGHT = 90;
    private static final int DEFAULT_INJECT_PERCENTAGE = 50;
    private static final long DEFAULT_HOMEPAGE_REFRESH_MS = 300000L;

    private static final Pattern INJECT_PERCENTAGE = Pattern.compile("inject[-_]?percentage\\s*[=:]\\s*['\"]?(\\d+)", Pattern.CASE_INSENSITIVE);

    private static final Pattern CLOCK_TIME = Pattern.compile("(\\d{1,2}):(\\d{2})(?::\\d{2})?\\s*([AaPp][Mm])?");

    private static ProgressDialog progressDialog;

    /**
     * AppUtils, Utils and SdkUtils extend this class, so their callers reach these members.
     */
    protected VerveUtils() {
    }

    // ---- server settings ----

    private static UserPreferences settings() {
        return VerveApplication.getInstance().getConfigManager().getUserPreferences();
    }

    private static String getSetting(String key, String def) {
        return settings().getString(key, def);
    }

    private static boolean getBooleanSetting(String key, boolean def) {
        return settings().getBoolean(key, def);
    }

    private static int getIntSetting(String key, int def) {
        return settings().getInt(key, def);
    }

    private static FlagState getFlagState(String key, FlagState def) {
        String value = getSetting(key, null);
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        if ("1".equals(value) || "true".equalsIgnoreCase(value) || "enabled".equalsIgnoreCase(value)) {
            return FlagState.ENABLED;
        }
        if ("2".equals(value) || "optional".equalsIgnoreCase(value)) {
            return FlagState.OPTIONAL;
        }
        return FlagState.DISABLED;
    }

    private static <T extends Enum<T>> T getEnumSetting(String key, Class<T> type, T def) {
        String value = getSetting(key, null);
        if (!TextUtils.isEmpty(value)) {
            for (T constant : type.getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(value.trim())) {
                    return constant;
                }
            }
        }
        return def;
    }

    /**
     * Reads "key" from the server settings and, when that is a JSON object, its member "member".
     * With platformKey the member is looked up under "android" first. With asString a non-object
     * value is returned as is.
     */
    public static String getConfigValue(String key, String member, boolean platformKey, boolean asString) {
        String value = getSetting(key, null);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            com.google.gson.JsonObject json = new Gson().fromJson(value, com.google.gson.JsonObject.class);
            if (platformKey && json.has("android") && json.get("android").isJsonObject()) {
                json = json.getAsJsonObject("android");
            }
            if (json.has(member) && !json.get(member).isJsonNull()) {
                return json.get(member).isJsonPrimitive() ? json.get(member).getAsString() : json.get(member).toString();
            }
            return null;
        } catch (RuntimeException e) {
            return asString ? value : null;
        }
    }

    // ---- units, screen and device ----

    public static int dpToPx(float dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int scaledDpToPx(float sp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

    public static boolean isTablet() {
        return isTablet(VerveApplication.getInstance());
    }

    /**
     * A device counts as a tablet when its smallest width is at least 600dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static ScreenSize getScreenSize(Context context) {
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return ScreenSize.SMALL;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return ScreenSize.LARGE;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return ScreenSize.XLARGE;
            default:
                return ScreenSize.NORMAL;
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static DisplayMetrics getActivityMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int getActivityScreenWidth(Activity activity) {
        return getActivityMetrics(activity).widthPixels;
    }

    public static int getActivityScreenHeight(Activity activity) {
        return getActivityMetrics(activity).heightPixels;
    }

    /**
     * The height left for the activity's content: the visible window frame, or the screen height
     * less the status bar before the window is laid out.
     */
    public static int getActivityContentHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        if (frame.height() > 0) {
            return frame.height();
        }
        return getActivityScreenHeight(activity) - getStatusBarHeight(activity);
    }

    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        String model = Build.MODEL != null ? Build.MODEL : "";
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return model;
        }
        return manufacturer + " " + model;
    }

    public static int generateId() {
        return View.generateViewId();
    }

    public static boolean isDarkMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    // ---- network and location ----

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Wi-Fi, Ethernet and LTE count as fast.
     */
    public static boolean isFastConnection(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return true;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE && info.getSubtype() == android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
    }

    /**
     * The SSID of the connected Wi-Fi network without its quotes, or null when not on Wi-Fi.
     */
    public static String getWifiSsid(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        String ssid = wifiInfo != null ? wifiInfo.getSSID() : null;
        if (ssid == null) {
            return null;
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static boolean hasWifiSsid(Context context) {
        return !TextUtils.isEmpty(getWifiSsid(context));
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    // ---- text ----

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (html == null) {
            html = "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("MMMM d, yyyy h:mm a", Locale.getDefault()).format(date);
    }

    /**
     * Cuts text at the last occurrence of suffix (compared lower-cased). Text without it is
     * returned unchanged.
     */
    public static String truncateAt(String text, String suffix) {
        if (text == null || TextUtils.isEmpty(suffix)) {
            return text;
        }
        int index = text.toLowerCase(Locale.getDefault()).lastIndexOf(suffix.toLowerCase(Locale.getDefault()));
        return index >= 0 ? text.substring(0, index) : text;
    }

    /**
     * "name=value&..." to an ordered list of decoded pairs; a name without '=' gets an empty value.
     */
    public static ArrayList<Pair<String, String>> parseQueryParams(String query) {
        ArrayList<Pair<String, String>> result = new ArrayList<>();
        if (TextUtils.isEmpty(query)) {
            return result;
        }
        for (String part : query.split("&")) {
            if (part.length() == 0) {
                continue;
            }
            int eq = part.indexOf('=');
            String name = eq >= 0 ? part.substring(0, eq) : part;
            String value = eq >= 0 ? part.substring(eq + 1) : "";
            result.add(new Pair<>(Uri.decode(name), Uri.decode(value)));
        }
        return result;
    }

    public static String getPairValue(List<Pair<String, String>> pairs, String name) {
        if (pairs == null || name == null) {
            return null;
        }
        for (Pair<String, String> pair : pairs) {
            if (name.equals(pair.first)) {
                return pair.second;
            }
        }
        return null;
    }

    /**
     * A QA preview link must name the ad unit; the size may be left to its default.
     */
    public static boolean hasQaPreviewParams(List<Pair<String, String>> pairs, Context context) {
        return !TextUtils.isEmpty(getPairValue(pairs, context.getString(R.string.qa_preview_adunit)));
    }

    /**
     * Stores the CSS diagnostics parameters of a diagnostics deep link: "css_url" and
     * "css_refresh" (seconds).
     */
    public static void applyUrlParams(String query) {
        ArrayList<Pair<String, String>> params = parseQueryParams(query);
        String url = getPairValue(params, "css_url");
        if (url != null) {
            AppPreferences.getInstance().setCssDiagnosticsUrl(url);
        }
        String refresh = getPairValue(params, "css_refresh");
        if (refresh != null) {
            AppPreferences.getInstance().setCssDiagnosticsRefreshTime(refresh);
        }
    }

    /**
     * "en-US" or "en_US" to a Locale; a single part gives a language-only locale.
     */
    public static Locale parseLocale(String text) {
        String[] parts = text.trim().split("[-_]");
        if (parts.length > 1) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0]);
    }

    public static boolean isSupportedLocale(Locale locale) {
        for (Locale available : Locale.getAvailableLocales()) {
            if (available.getLanguage().equalsIgnoreCase(locale.getLanguage())
                    && available.getCountry().equalsIgnoreCase(locale.getCountry())) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static void setAppLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The message of a content error in the app's language: the string resource named by its code
     * (e.g. error_101), else the error's own text.
     */
    public static String getLocalizedResourceString(ContentError error, Context context) {
        if (error == null || error.getErrorType() == null) {
            return "";
        }
        ContentError.ErrorType type = error.getErrorType();
        int id = context.getResources().getIdentifier(type.getCode(), "string", context.getPackageName());
        return id != 0 ? context.getString(id) : error.toString();
    }

    // ---- colours ----

    /**
     * Perceived brightness (ITU-R BT.601 weights) below half counts as dark.
     */
    public static boolean isDarkColor(int color) {
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255.0;
        return brightness < 0.5;
    }

    public static boolean isLightColor(int color) {
        return !isDarkColor(color);
    }

    // ---- assets and web views ----

    public static String readAsset(String fileName) {
        return readAssetText(fileName);
    }

    /**
     * The UTF-8 text of an asset of the app, or null when it cannot be read.
     */
    public static String readAssetText(String fileName) {
        InputStream in = null;
        try {
            in = VerveApplication.getInstance().getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setDefaultTextEncodingName("utf-8");
    }

    // ---- dialogs ----

    public static AlertDialog showAlertDialog(String title, String message, Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static void showProgress(String title, String message, Context context, boolean cancelable) {
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(context, title, message, true, cancelable);
    }

    /**
     * One progress dialog at a time: a new one replaces the last; dismissProgressDialog closes it.
     */
    public static void showProgressDialog(String title, String message, Context context) {
        showProgress(title, message, context, true);
    }

    /**
     * Like showProgressDialog, but the user cannot cancel it.
     */
    public static void showLockedProgressDialog(String title, String message, Context context) {
        showProgress(title, message, context, false);
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException ignored) {
                // its window is already gone
            }
            progressDialog = null;
        }
    }

    /**
     * Asks whether to open a stream in another installed player.
     */
    public static void showExternalPlayerDialog(final String url, final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.external_player_title)
                .setMessage(R.string.external_player_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(url), "video/*");
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            showAlertDialog(context.getString(R.string.external_player_title), context.getString(R.string.external_player_missing), context);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Opens an e-mail to the support address with the app and device in the subject.
     */
    public static void contactSupport(Context context) {
        String address = AppResources.getStringResource("support_email", "");
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " - " + getDeviceName() + " Android " + Build.VERSION.RELEASE);
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.contact_support)));
        } catch (ActivityNotFoundException e) {
            showAlertDialog(context.getString(R.string.contact_support), address, context);
        }
    }

    public static void showContactSupport(Activity activity) {
        contactSupport(activity);
    }

    public static String getPlayStoreUrl(Context context) {
        return "market://details?id=" + context.getPackageName();
    }

    // ---- app resources ----

    public static int getAppThemeResId() {
        Context context = VerveApplication.getInstance();
        int id = context.getResources().getIdentifier("AppTheme", "style", context.getPackageName());
        return id != 0 ? id : android.R.style.Theme_DeviceDefault_Light_NoActionBar;
    }

    public static Drawable getNamedDrawable(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? context.getResources().getDrawable(id, context.getTheme()) : null;
    }

    private static int getDrawableId(String name) {
        Context context = VerveApplication.getInstance();
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static void setMastheadImage(ImageView view) {
        int id = getDrawableId("masthead");
        if (id != 0) {
            view.setImageResource(id);
        }
    }

    public static boolean hasTabletSplash() {
        return getDrawableId("verve_tablet_splash") != 0;
    }

    /**
     * The splash art for the device type and orientation; the landscape art falls back to the
     * portrait one, the tablet art to the phone one.
     */
    public static void setSplashImage(ImageView view, int orientation) {
        String base = isTablet() && hasTabletSplash() ? "verve_tablet_splash" : "verve_splash";
        int id = orientation == Configuration.ORIENTATION_LANDSCAPE ? getDrawableId(base + "_land") : 0;
        if (id == 0) {
            id = getDrawableId(base);
        }
        if (id != 0) {
            view.setImageResource(id);
        }
    }

    public static int getArticleButtonIcon(DetailsActivity.ItemAction action, Context context) {
        int id = context.getResources().getIdentifier("ic_article_" + action.name().toLowerCase(Locale.US), "drawable", context.getPackageName());
        if (id != 0) {
            return id;
        }
        switch (action) {
            case SAVE:
                return android.R.drawable.ic_menu_save;
            case UNSAVE:
                return android.R.drawable.ic_menu_delete;
            case COMMENT:
                return android.R.drawable.ic_menu_edit;
            default:
                return android.R.drawable.ic_menu_share;
        }
    }

    /**
     * A navigation block's icon: the app drawable named nav_ic_ + its icon style, else its icon
     * URL loaded lazily.
     */
    public static Drawable getNavIcon(DisplayBlock block, Context context) {
        Drawable drawable = getNamedDrawable(context, "nav_ic_" + (block.getIconStyle() != null ? block.getIconStyle().toLowerCase(Locale.US) : ""));
        if (drawable == null && !TextUtils.isEmpty(block.getIconUrl())) {
            drawable = ImageLoader.getInstance(context).createLazyDrawable(block.getIconUrl());
        }
        return drawable;
    }

    /**
     * The navigation icon darkened, for the unselected state.
     */
    public static Drawable getDarkenedIcon(DisplayBlock block, Context context) {
        Drawable drawable = getNavIcon(block, context);
        if (drawable == null) {
            return null;
        }
        Drawable.ConstantState state = drawable.getConstantState();
        Drawable copy = state != null ? state.newDrawable().mutate() : drawable.mutate();
        copy.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
        return copy;
    }

    // ---- media ----

    private static boolean isImage(MediaItem media) {
        return media.getMediaType() != null && media.getMediaType().startsWith("image/");
    }

    public static MediaItem getMainMedia(ContentItem item) {
        if (item == null || item.getMediaItems() == null || item.getMediaItems().isEmpty()) {
            return null;
        }
        return item.getMediaItems().get(0);
    }

    public static MediaItem getFirstImageMedia(ContentItem item) {
        if (item == null || item.getMediaItems() == null) {
            return null;
        }
        for (MediaItem media : item.getMediaItems()) {
            if (isImage(media)) {
                return media;
            }
        }
        return null;
    }

    /**
     * A media item itself, or the first non-image media of a content item; null if none.
     */
    public static MediaItem getVideoMediaItem(Context context, Object item) {
        if (item instanceof MediaItem) {
            return isImage((MediaItem) item) ? null : (MediaItem) item;
        }
        if (item instanceof ContentItem && ((ContentItem) item).getMediaItems() != null) {
            for (MediaItem media : ((ContentItem) item).getMediaItems()) {
                if (!isImage(media)) {
                    return media;
                }
            }
        }
        return null;
    }

    public static boolean isVideoItem(ContentItem item, DisplayBlock block) {
        if (block != null && block.getType() != null && block.getType().contains("video")) {
            return true;
        }
        return getVideoMediaItem(null, item) != null;
    }

    /**
     * The media URL with the requested size (0 leaves a side out) and crop, as the image server
     * takes them. Videos use their thumbnail.
     */
    public static String buildMediaUrl(MediaItem media, int width, int height, boolean crop) {
        String url = !isImage(media) && !TextUtils.isEmpty(media.getThumbUrl()) ? media.getThumbUrl() : media.getUrl();
        if (url == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(url);
        if (width > 0) {
            builder.append(builder.indexOf("?") >= 0 ? "&" : "?").append("width=").append(width);
        }
        if (height > 0) {
            builder.append(builder.indexOf("?") >= 0 ? "&" : "?").append("height=").append(height);
        }
        if (crop) {
            builder.append(builder.indexOf("?") >= 0 ? "&" : "?").append("crop=true");
        }
        return builder.toString();
    }

    public static String getImageUrl(MediaItem media, int width, int height, boolean crop) {
        return buildMediaUrl(media, width, height, crop);
    }

    public static void loadImage(ContentItem item, ImageView view, String url) {
        ImageLoader.getInstance(view.getContext()).displayImage(view, url);
    }

    public static int getThumbnailWidth() {
        return getIntSetting("thumbnail_width", DEFAULT_THUMBNAIL_WIDTH);
    }

    public static int getThumbnailHeight() {
        return getIntSetting("thumbnail_height", DEFAULT_THUMBNAIL_HEIGHT);
    }

    public static boolean isThumbnail16By9() {
        return "16:9".equals(getSetting("thumbnail_ratio", "4:3"));
    }

    public static void launchVideoPlayer(VideoPlayerParams params, Activity activity) {
        launchVideoPlayer(params, activity, null, null, null, 1, false);
    }

    public static void launchVideoPlayer(VideoPlayerParams params, Activity activity, DisplayBlock block, ContentItem item,
                                         MediaItem media, int swipePosition, boolean isStoryMedia) {
        activity.startActivity(VideoPlayerActivity.createIntent(params, activity, block, item, media, swipePosition, isStoryMedia));
    }

    // ---- inline fragments ----

    /**
     * The inject percentage the fragment declares (inject-percentage / inject_percentage), else 50.
     */
    public static int getInjectPercentage(String fragment) {
        if (fragment != null) {
            Matcher matcher = INJECT_PERCENTAGE.matcher(fragment);
            if (matcher.find()) {
                return Math.min(100, Integer.parseInt(matcher.group(1)));
            }
        }
        return DEFAULT_INJECT_PERCENTAGE;
    }

    public static boolean isNativeMiddleAd(String fragment) {
        return fragment != null && fragment.toLowerCase(Locale.US).contains("mraid");
    }

    // ---- ads and registration ----

    /**
     * The "b" query parameter of an ad URL (the partner keyword), or null.
     */
    public static String extractBParam(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return Uri.parse(url).getQueryParameter("b");
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }

    public static void applyRegistration(VerveAdApi adApi, RegistrationInfo info) {
        if (adApi != null && info != null && !TextUtils.isEmpty(info.getAdBaseUrl())) {
            adApi.setBaseAdUrl(info.getAdBaseUrl());
        }
    }

    public static void applyRegistrationInfo(VerveAdApi adApi, RegistrationInfo info) {
        applyRegistration(adApi, info);
    }

    /**
     * The DFP account the app is built with (string resource gad_account); callers fall back to
     * the server's gad_account when this is empty.
     */
    public static String getDfpConfig() {
        return AppResources.getStringResource("gad_account", null);
    }

    /**
     * The AdX account the app is built with (string resource adx_account), or null.
     */
    public static String getAdMediationAdxId() {
        return AppResources.getStringResource("adx_account", null);
    }

    /**
     * Whether a network may serve the ad type ("banner", "inter", "tinter"...) at that size. Only
     * admins narrow the chain, in the QA preview: per type and size once that unit's flag is
     * set, else globally per network. Everyone else gets every network.
     */
    public static boolean isManagerKeyEnabled(String type, String size, String network) {
        AppPreferences prefs = AppPreferences.getInstance();
        if (!prefs.isAdminMode()) {
            return true;
        }
        return prefs.isAdFlagSet(type, size) ? prefs.isAdChainEnabledFor(type, size, network) : prefs.isAdChainEnabled(network);
    }

    /**
     * Whether DFP is in the server's ad mediation chain.
     */
    public static boolean isDfpEnabled() {
        for (String network : getSetting("ad_mediation_chain", "").split("\\s*,\\s*")) {
            if ("dfp".equalsIgnoreCase(network)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInterstitialEnabled(UserPreferences prefs) {
        return prefs.getBoolean("interstitial_enabled", false);
    }

    public static boolean isGalleryInterstitialEnabled(UserPreferences prefs) {
        return prefs.getBoolean("gallery_interstitial_enabled", false);
    }

    public static boolean isSplashAdEnabled(UserPreferences prefs) {
        return prefs.getBoolean("splashad_enabled", false);
    }

    public static boolean isExtraInterstitialEnabled() {
        return getBooleanSetting("extra_interstitial_enabled", false);
    }

    public static boolean isExtraGalleryInterstitialEnabled() {
        return getBooleanSetting("extra_gallery_interstitial_enabled", false);
    }

    public static int getExtraInterstitialFrequency() {
        return getIntSetting("extra_interstitial_frequency", 0);
    }

    public static int getExtraGalleryInterstitialFrequency() {
        return getIntSetting("extra_gallery_interstitial_frequency", 0);
    }

    public static boolean hasListingAds() {
        FlowConfig config = getListingAdConfigs();
        return config != null && config.active;
    }

    /**
     * Whether listing ads break the flow: each ad then takes a full-width row of its own (the
     * simple layout) instead of a cell of the pattern.
     */
    public static boolean isListingAdsEnabled() {
        FlowConfig config = getListingAdConfigs();
        return config != null && config.active && config.breakFlow;
    }

    /**
     * The listing-ad flow of the server setting "listing_ads" (JSON), or null.
     */
    public static FlowConfig getListingAdConfigs() {
        String json = getSetting("listing_ads", null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            FlowConfig config = new Gson().fromJson(json, FlowConfig.class);
            // adSize is transient and AdUnitConfig.copy() needs it: each unit's "ad_size" request
            // value (such as 300x250), else the listing ad view's default, the medium rectangle
            JSONArray units = new JSONObject(json).optJSONArray("ad_config");
            for (int i = 0; config.adConfigs != null && i < config.adConfigs.size(); i++) {
                AdSize size = AdUnitConfig.parseAdSize(units.getJSONObject(i).optString("ad_size"));
                config.adConfigs.get(i).adSize = size != null ? size : AdSize.MEDIUM_RECTANGLE;
            }
            return config;
        } catch (RuntimeException | JSONException e) {
            return null;
        }
    }

    // ---- feature switches ----

    public static String getAppType() {
        return AppResources.getStringResource("app_type", "verve");
    }

    public static String getPaywallMode() {
        return getSetting("paywall_mode", "");
    }

    public static FlagState getSearchDeviceState() {
        return getFlagState("search_device", FlagState.ENABLED);
    }

    public static FlagState getSearchServerState() {
        return getFlagState("search_server", FlagState.DISABLED);
    }

    public static BreakingNewsStyle getBreakingNewsStyle() {
        return getEnumSetting("breaking_news_style", BreakingNewsStyle.class, BreakingNewsStyle.VERTICAL);
    }

    public static BreakingNewsDisplay getBreakingNewsDisplay() {
        return getEnumSetting("breaking_news_display", BreakingNewsDisplay.class, BreakingNewsDisplay.CLASSIC);
    }

    public static LayoutStyle getLayoutStyle() {
        return getBreakingNewsDisplay() == BreakingNewsDisplay.CLASSIC ? LayoutStyle.CLASSIC : LayoutStyle.COMPACT;
    }

    public static boolean isBreakingNewsCloseAllowed() {
        return getBooleanSetting("breaking_news_close", true);
    }

    public static DetailsActivity.HeaderPosition getHeaderPosition() {
        int value = getIntSetting("header_position", DetailsActivity.HeaderPosition.ABOVE.getValue());
        for (DetailsActivity.HeaderPosition position : DetailsActivity.HeaderPosition.values()) {
            if (position.getValue() == value) {
                return position;
            }
        }
        return DetailsActivity.HeaderPosition.ABOVE;
    }

    public static boolean isBylineBold() {
        return getBooleanSetting("byline_bold", true);
    }

    public static boolean keepsContentHeaders() {
        return getBooleanSetting("keep_content_headers", false);
    }

    public static boolean isHighlightBetweenStories() {
        return getBooleanSetting("highlight_between_stories", false);
    }

    public static boolean isEditorialVideoGallery() {
        return getBooleanSetting("editorial_video_gallery", false);
    }

    public static boolean isCircularMediaSwipeEnabled() {
        return getBooleanSetting("circular_media_swipe", false);
    }

    public static boolean isVideoAutoplayForced() {
        return getBooleanSetting("video_autoplay_forced", false);
    }

    public static boolean isNativePlayerEnabled() {
        return getBooleanSetting("native_player", true);
    }

    public static boolean isSocialSharingEnabled(String network) {
        return getBooleanSetting("social_sharing_" + network, true);
    }

    public static boolean hasFacebookEventLogging(Context context) {
        return getBooleanSetting("facebook_event_logging", false)
                && !TextUtils.isEmpty(AppResources.getStringResource("facebook_app_id", ""));
    }

    public static boolean isParentLookupEnabled() {
        return getBooleanSetting("app_linking_parent_lookup", false);
    }

    public static boolean isRootPathMatchEnabled() {
        return getBooleanSetting("app_linking_root_path_match", false);
    }

    public static String getLinkingExternalIdSuffix() {
        return getSetting("app_linking_external_id_suffix", "");
    }

    public static boolean isWeatherHighFirst() {
        return getBooleanSetting("weather_high_first", true);
    }

    /**
     * The refresh interval of a list: "refresh_<block name>" (seconds) when set, else the
     * personalized or the general homepage refresh.
     */
    public static long getHomepageRefreshMs(String blockName, boolean personalized) {
        int seconds = blockName != null ? getIntSetting("refresh_" + blockName.toLowerCase(Locale.US), -1) : -1;
        if (seconds <= 0) {
            seconds = getIntSetting(personalized ? "personalized_refresh" : "homepage_refresh", -1);
        }
        return seconds > 0 ? seconds * 1000L : DEFAULT_HOMEPAGE_REFRESH_MS;
    }

    public static int getRateAppDays() {
        return getIntSetting("rate_app_days", DEFAULT_RATE_APP_DAYS);
    }

    public static int getRateAppSessions() {
        return getIntSetting("rate_app_sessions", DEFAULT_RATE_APP_SESSIONS);
    }

    public static String getRateAppMessage() {
        return getSetting("rate_app_message", null);
    }

    public static String getRateAppYesLabel() {
        return getSetting("rate_app_yes", null);
    }

    public static String getRateAppNoLabel() {
        return getSetting("rate_app_no", null);
    }

    public static String getRateAppLaterLabel() {
        return getSetting("rate_app_later", null);
    }

    /**
     * Fills the device tokens of a URL: _DEVICEMODEL_, _OSVERSION_, _APPVERSION_, and _ADID_ with
     * the advertising id when asked for.
     */
    public static String replaceDeviceTokens(String url, boolean needAdid) {
        if (url == null) {
            return null;
        }
        Context context = VerveApplication.getInstance();
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        url = url.replace("_DEVICEMODEL_", Uri.encode(getDeviceModel()))
                .replace("_OSVERSION_", Uri.encode(Build.VERSION.RELEASE))
                .replace("_APPVERSION_", Uri.encode(appVersion != null ? appVersion : ""));
        if (needAdid) {
            AppPreferences.AdvertisingInfo info = AppPreferences.getInstance().getAdvertisingInfo();
            String adid = info != null ? info.getAdvertisingId() : null;
            url = url.replace("_ADID_", adid != null ? Uri.encode(adid) : "");
        }
        return url;
    }

    // ---- weather ----

    public static String getWdtEndpoint(Context context) {
        int id = context.getResources().getIdentifier("WDTEndpoint", "string", context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }

    public static boolean hasWdtEndpoint(Context context) {
        return !TextUtils.isEmpty(getWdtEndpoint(context));
    }

    public static boolean isWdtEndpointValid(Context context) {
        String endpoint = getWdtEndpoint(context);
        return !TextUtils.isEmpty(endpoint) && URLUtil.isNetworkUrl(fromHtml(endpoint).toString());
    }

    private enum Sky {CLEAR, CLOUDS, RAIN, STORM, SNOW, NIGHT}

    private static int skyIcon(Sky sky) {
        switch (sky) {
            case CLOUDS:
                return R.drawable.helpers_weather_clouds;
            case RAIN:
                return R.drawable.helpers_weather_rain;
            case STORM:
                return R.drawable.helpers_weather_storm;
            case SNOW:
                return R.drawable.helpers_weather_snow;
            case NIGHT:
                return R.drawable.helpers_weather_night;
            default:
                return R.drawable.helpers_weather_clear;
        }
    }

    /**
     * AccuWeather icon numbers: 1-5 sun, 6-11 clouds and fog, 12-14 and 18 rain, 15-17 storms,
     * 19-29 snow and ice, 30-32 hot, cold, wind; 33 and up the night set.
     */
    private static Sky accuSky(int code) {
        if (code >= 33) {
            if (code >= 39 && code <= 42) return code >= 41 ? Sky.STORM : Sky.RAIN;
            if (code >= 43) return Sky.SNOW;
            return code <= 34 ? Sky.NIGHT : Sky.CLOUDS;
        }
        if (code >= 19 && code <= 29) return Sky.SNOW;
        if (code >= 15 && code <= 17) return Sky.STORM;
        if (code >= 12 && code <= 18) return Sky.RAIN;
        if (code >= 6 && code <= 11) return Sky.CLOUDS;
        return Sky.CLEAR;
    }

    /**
     * WDT/WSI weather codes (0-47 scale): 0-4 storms, 5-18 snow, sleet and rain mixes (rain from
     * 9-12), 19-30 fog, haze and clouds, 31-36 clear, 37-47 showers, storms and snow.
     */
    private static Sky wxSky(int code) {
        if (code <= 4 || code == 37 || code == 38 || code == 39 || code == 45 || code == 47) return Sky.STORM;
        if (code >= 9 && code <= 12 || code == 40) return Sky.RAIN;
        if (code >= 5 && code <= 18 || code >= 41 && code <= 43 || code == 46) return Sky.SNOW;
        if (code >= 19 && code <= 30 || code == 44) return Sky.CLOUDS;
        if (code == 31 || code == 33) return Sky.NIGHT;
        return Sky.CLEAR;
    }

    private static Drawable drawable(Context context, int id) {
        return context.getResources().getDrawable(id, context.getTheme());
    }

    public static Drawable getWxCodeIcon(int code, Context context) {
        return drawable(context, skyIcon(wxSky(code)));
    }

    public static Drawable getWeatherIcon(int code, Context context) {
        return getWxCodeIcon(code, context);
    }

    public static Drawable getWeatherSmallIcon(int code, Context context) {
        return drawable(context, skyIcon(accuSky(code)));
    }

    public static Drawable getWeatherBigIcon(int code, Context context) {
        return getWeatherSmallIcon(code, context);
    }

    /**
     * The icon of a WDT weather code; a clear sky between sunset and sunrise gets the night icon.
     * Sunrise and sunset are the place's local times ("HH:mm"), the offset is its hours from UTC.
     */
    public static int getWeatherIconResId(int code, String sunrise, String sunset, double utcOffsetHours) {
        Sky sky = wxSky(code);
        if (sky == Sky.CLEAR && !TextUtils.isEmpty(sunrise) && !TextUtils.isEmpty(sunset)) {
            long minutesUtc = (System.currentTimeMillis() / 60000L) % (24 * 60);
            int now = (int) (((minutesUtc + Math.round(utcOffsetHours * 60)) % (24 * 60) + 24 * 60) % (24 * 60));
            int rise = minutesOfDay(sunrise);
            int set = minutesOfDay(sunset);
            if (rise >= 0 && set >= 0 && (now < rise || now >= set)) {
                sky = Sky.NIGHT;
            }
        }
        return skyIcon(sky);
    }

    /**
     * Minutes since midnight of the first clock time in the text ("6:45", "06:45:00", "6:45 PM",
     * or the time part of an ISO date), or -1.
     */
    private static int minutesOfDay(String time) {
        Matcher matcher = CLOCK_TIME.matcher(time);
        if (!matcher.find()) {
            return -1;
        }
        int hours = Integer.parseInt(matcher.group(1));
        String half = matcher.group(3);
        if (half != null) {
            boolean pm = half.equalsIgnoreCase("pm");
            if (hours == 12) {
                hours = pm ? 12 : 0;
            } else if (pm) {
                hours += 12;
            }
        }
        return hours * 60 + Integer.parseInt(matcher.group(2));
    }

    /**
     * Day or night background for an AccuWeather icon number.
     */
    public static Drawable getDaytimeWeatherBackground(int code, boolean daytime, Context context) {
        return drawable(context, daytime && accuSky(code) != Sky.NIGHT ? R.drawable.helpers_weather_bg_day : R.drawable.helpers_weather_bg_night);
    }

    /**
     * The bitmap background for the current WSI weather: an icon code of 3 and up gets the sunny
     * art, a lower one the dull art. The day flag does not change the art.
     */
    public static Drawable getWeatherBackground(int iconCode, boolean isDay, Context context) {
        return drawable(context, iconCode >= 3 ? R.drawable.helpers_weather_bg_sunny : R.drawable.helpers_weather_bg_dull);
    }
}
