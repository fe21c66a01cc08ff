/*
 * Measures an ad view and, optionally, its expanded form, and describes each as a nested JSON tree
 * of frames, fonts, backgrounds, images, gravity, alpha and visibility. parseStyles must run
 * first: it measures each view within the maximum size and stores the trees from parseView in two
 * fields, which toJson then wraps into one object. parseView and parseGroup dispatch by view class
 * to parseButton, parseLabel, parseImage or parseLayout, recursing into LinearLayout and
 * FrameLayout children. Any other view type, or a JSON or null-pointer failure anywhere, makes the
 * whole tree null.
 */
package com.garrotor.advert;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Captures styling metadata from {@link View} and its expanded counterpart
 */
class StylingMetadataParser {

	/**
	 * Trees from the last parseStyles call; null until then or after a failed parse. A later call
	 * with a null expanded view leaves the earlier expanded tree in place.
	 */
	private JSONObject expandedStyle;
	private JSONObject unexpandedStyle;

    /**
     * Reads measured, not laid-out, sizes, so they are zero unless the view was measured first, as
     * parseStyles does.
     */
    private JSONObject getFrame(View view) throws JSONException {
        JSONObject frame = new JSONObject();
        frame.put("width", view.getMeasuredWidth());
        frame.put("height", view.getMeasuredHeight());
        frame.put("padding", getPadding(view));
        frame.put("margin", getMargin(view));
        return addGravity(frame, view);
    }

    /**
     * Parameters run left, top, bottom, right, unlike the key order written; callers pass bottom
     * before right to match.
     */
    private JSONObject putInsets(@NonNull JSONObject obj, int left, int top, int bottom, int right) throws JSONException {
        obj.put("left", left);
        obj.put("top", top);
        obj.put("right", right);
        obj.put("bottom", bottom);
        return obj;
    }

    // obtain actual padding information of 4 sides of a view
    private JSONObject getPadding(View view) throws JSONException {
        JSONObject padding = new JSONObject();
        padding.put("left", view.getPaddingLeft());
        padding.put("top", view.getPaddingTop());
        padding.put("right", view.getPaddingRight());
        padding.put("bottom", view.getPaddingBottom());
        return padding;
    }

    // obtain actual margin information of 4 sides of a view
    private JSONObject getMargin(View view) throws JSONException {
        JSONObject margin = new JSONObject();

        // The cast requires the view's layout params to be MarginLayoutParams or a subclass; with
        // no layout params all four margins are written as 0.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        if (layoutParams != null) {
            return putInsets(margin,
                    layoutParams.leftMargin,
                    layoutParams.topMargin,
                    layoutParams.bottomMargin,
                    layoutParams.rightMargin);
        }
        return putInsets(margin, 0, 0, 0, 0);
    }

    // Intentionally don't care about RTL layouts here
    @SuppressLint("RtlHardcoded")
    private String gravityToString(int gravity) {
        // Matches the whole gravity value exactly, so any combination not listed, such as
        // NO_GRAVITY (0) or CENTER_VERTICAL alone, gives N/A. START and END are LEFT and RIGHT
        // plus a relative-direction bit, so they are different values and need their own cases;
        // TOP|START and TOP|LEFT both give top|left.
        switch (gravity) {
            case Gravity.LEFT:
            case Gravity.START:
                return "left";
            case Gravity.RIGHT:
            case Gravity.END:
                return "right";
            case Gravity.CENTER_VERTICAL | Gravity.LEFT:
            case Gravity.CENTER_VERTICAL | Gravity.START:
                return "left";
            case Gravity.CENTER_VERTICAL | Gravity.RIGHT:
            case Gravity.CENTER_VERTICAL | Gravity.END:
                return "right";
            case Gravity.BOTTOM:
            case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL:
                return "bottom";
            case Gravity.TOP:
            case Gravity.TOP | Gravity.CENTER_HORIZONTAL:
                return "top";
            case Gravity.CENTER:
                return "center";
            case Gravity.TOP | Gravity.LEFT:
                return "top|left";
            case Gravity.TOP | Gravity.START:
                return "top|left";
            case Gravity.TOP | Gravity.RIGHT:
                return "top|right";
            case Gravity.TOP | Gravity.END:
                return "top|right";
            case Gravity.BOTTOM | Gravity.LEFT:
                return "bottom|left";
            case Gravity.BOTTOM | Gravity.START:
                return "bottom|left";
            case Gravity.BOTTOM | Gravity.RIGHT:
                return "bottom|right";
            case Gravity.BOTTOM | Gravity.END:
                return "bottom|right";
            default:
                return "N/A";
        }
    }

    //  obtain text alignment of TextView(text alignment, not gravity)
    private String getTextAlignment(@NonNull TextView view) {
        // Text alignment exists only from API 17; older versions and TEXT_ALIGNMENT_GRAVITY fall
        // back to the gravity string, and unknown values give an empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            switch (view.getTextAlignment()) {
                case View.TEXT_ALIGNMENT_TEXT_START:
                case View.TEXT_ALIGNMENT_VIEW_START:
                    return "left";
                case View.TEXT_ALIGNMENT_TEXT_END:
                case View.TEXT_ALIGNMENT_VIEW_END:
                    return "right";
                case View.TEXT_ALIGNMENT_CENTER:
                    return "center";
                case View.TEXT_ALIGNMENT_INHERIT:
                    return "inherit";
                case View.TEXT_ALIGNMENT_GRAVITY:
                    return gravityToString(view.getGravity());
                default:
                    return "";
            }
        } else {
            return gravityToString(view.getGravity());
        }
    }

    private JSONObject getBackgroundStyle(View view) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("color", getBackgroundColor(view));
        out.put("image", getBackgroundImage(view));
        return out;
    }

    private String getBackgroundColor(@NonNull View view) {
        // Only a plain ColorDrawable yields a color; no background or any other drawable gives
        // N/A.
        if (view.getBackground() instanceof ColorDrawable) {
            ColorDrawable background = (ColorDrawable) view.getBackground();
            if (background != null) {
                return toHexColor(background.getColor());
            } else {
                return "N/A";
            }
        } else {
            return "N/A";
        }
    }

    // back up - obtain background image encoded into Base64 string
    private String getBackgroundImage(@NonNull View view) {
        Bitmap backgroundBitmap = null;
        // Only a BitmapDrawable background is encoded; any other drawable leaves the bitmap null,
        // which encodeBitmap turns into N/A.
        if (view.getBackground() instanceof BitmapDrawable) {
            backgroundBitmap = ((BitmapDrawable) view.getBackground()).getBitmap();
        }
        return encodeBitmap(backgroundBitmap);
    }

    private String encodeBitmap(@Nullable Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG at quality 75 drops transparency, and NO_WRAP keeps the Base64 output on one
            // line without newlines.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
            return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        } else {
            return "N/A";
        }
    }

    private String toHexColor(int argbColor) {
        // Masks off alpha and pads to six digits, e.g. 0x800000FF becomes #0000FF.
        return String.format("#%06X", (0xFFFFFF & argbColor));
    }

    private int getGravityFlags(@NonNull LinearLayout linearLayout) {
        int gravityFlags = 0;
        try {
            // getClass returns the runtime class and getDeclaredField only sees fields declared on
            // that exact class, so for a LinearLayout subclass the lookup fails. Any failure
            // leaves 0, which gravityToString turns into N/A.
            Field gravity = linearLayout.getClass().getDeclaredField("mGravity");

            gravity.setAccessible(true);

            gravityFlags = (int) gravity.get(linearLayout);
        } catch (Throwable e) {
            //If there is no such an Field or value is not able to be obtained fall back to no gravity
        }
        return gravityFlags;
    }

    // get default visibility of a view
    private String getVisibilityName(@NonNull View view) {
        switch (view.getVisibility()) {
            case View.VISIBLE:
                return "visible";
            case View.INVISIBLE:
                return "invisible";
            case View.GONE:
                return "gone";
            default:
                return "";
        }
    }

    private Map<Typeface, String> getSystemFontNames() {
        Map<Typeface, String> out = new HashMap<>();

        try {
            Typeface systemDefault = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);

            // The field is static, so Field.get ignores the instance passed. The map is inverted
            // into typeface-to-name; when several names share one Typeface, the last one iterated
            // wins. On any failure the map stays empty and every font name becomes N/A.
            Field systemFontMapField = Typeface.class.getDeclaredField("sSystemFontMap");
            systemFontMapField.setAccessible(true);

            Map<String, Typeface> systemFontMap = (Map<String, Typeface>) systemFontMapField.get(systemDefault);

            for (Map.Entry<String, Typeface> systemFont : systemFontMap.entrySet()) {
                out.put(systemFont.getValue(), systemFont.getKey());
            }
        } catch (Throwable throwable) {
            // Something went wrong - just ignore it
        }

        return out;
    }

    // obtain text style(italic, bold)
    private String getFontStyle(@NonNull TextView view) {
        String fontStyle = "";
        boolean isFontBold = view.getTypeface().isBold();
        boolean isFontItalic = view.getTypeface().isItalic();

        // Bold and italic combine into bold italic; neither gives normal.
        if (isFontBold || isFontItalic) {
            if (isFontBold) {
                fontStyle = "bold";
            }
            if (isFontItalic) {
                fontStyle = fontStyle.isEmpty() ? "italic" : fontStyle+" italic";
            }
        } else {
            fontStyle = "normal";
        }

        return fontStyle;
    }

    private JSONObject parseFont(TextView view) throws JSONException {
        JSONObject font = new JSONObject();
        font.put("color", toHexColor(view.getCurrentTextColor()));
        font.put("style", getFontStyle(view));
        // getTextSize reports pixels, not scaled units.
        font.put("size", view.getTextSize());

        Typeface typeface = view.getTypeface();
        // The font map is rebuilt by reflection on every call, once per button or label.
        Map<Typeface, String> systemFonts = getSystemFontNames();
        font.put("name", systemFonts.containsKey(typeface) ? systemFonts.get(typeface) : "N/A"); // placeholder (NA)

        return font;
    }

    private JSONObject parseImage(ImageView imageView) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("frame", getFrame(imageView));
        obj.put("background", getBackgroundStyle(imageView));
        obj.put("image", getImageValue(imageView));
        // Leaf nodes carry an empty subviews array so every node has the same keys as a layout
        // node.
        obj.put("subviews", new JSONArray());
        return addCommonProperties(obj, imageView);
    }

    // Get the image encoded into Base64, or its color value for a color drawable
    private String getImageValue(@NonNull ImageView imageView) {
        // The null and cast catches turn any surprise from the drawable into N/A instead of
        // failing the whole tree.
        try {
            if (imageView.getDrawable() instanceof BitmapDrawable) {
                return encodeBitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap());
            } else if (imageView.getDrawable() instanceof ColorDrawable) {
                return toHexColor(((ColorDrawable) imageView.getDrawable()).getColor());
            } else {
                return "N/A";
            }
        } catch (NullPointerException exception) {
            return "N/A";
        } catch (ClassCastException ex) {
            return "N/A";
        }
    }

    JSONObject toJson() {
        JSONObject out = new JSONObject();
        // JSONObject.put with a null value removes the key, so unexpandedStyle is left out when no
        // tree was parsed, while a missing expanded tree is written as an empty object.
        try {
            out.put("unexpandedStyle", unexpandedStyle);

            if (expandedStyle != null) {
                out.put("expandedStyle", expandedStyle);
            } else {
                out.put("expandedStyle", new JSONObject());
            }
        } catch (JSONException exception) {
            // Ignore it
        }
        return out;
    }

    /**
     * The same maximum bounds apply to both views; a null expanded view is simply skipped.
     */
    boolean parseStyles(@NonNull View unexpandedView, @Nullable View expandedView, @NonNull Point maxSize) {
        // AT_MOST lets each view size itself up to the maximum, e.g. a label wanting 500 px wide
        // within a 320 px maximum is measured at no more than 320.
        int width = View.MeasureSpec.makeMeasureSpec(maxSize.x, View.MeasureSpec.AT_MOST);
        int height = View.MeasureSpec.makeMeasureSpec(maxSize.y, View.MeasureSpec.AT_MOST);

        unexpandedView.measure(width, height);
        unexpandedStyle = parseView(unexpandedView);

        if (expandedView != null) {
            expandedView.measure(width, height);
            expandedStyle = parseView(expandedView);
        }

        // Returns true only when every view passed in produced a tree.
        if (expandedView != null) {
            return unexpandedStyle != null && expandedStyle != null;
        } else {
            return unexpandedStyle != null;
        }
    }

    private JSONObject parseButton(Button button) throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put("frame", getFrame(button));
        obj.put("font", parseFont(button));
        obj.put("background", getBackgroundStyle(button));
        obj.put("subviews", new JSONArray());
        obj.put("text", button.getText());

        return addCommonProperties(obj, button);
    }

    private JSONObject parseLabel(TextView textView) throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put("frame", getFrame(textView));
        obj.put("font", parseFont(textView));
        obj.put("subviews", new JSONArray());
        obj.put("text", textView.getText());
        obj.put("alignment", getTextAlignment(textView));
        obj.put("lines", textView.getLineCount());

        return addCommonProperties(obj, textView);
    }

    private JSONObject parseLayout(ViewGroup viewGroup) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("frame", getFrame(viewGroup));

        // Only LinearLayout and FrameLayout reach here, so one of these branches always writes
        // type and orientation.
        if (viewGroup instanceof LinearLayout) {
            obj.put("type", "LinearLayout");
            obj.put("orientation",
                    ((LinearLayout) viewGroup).getOrientation() == LinearLayout.HORIZONTAL ? "horizontal" : "vertical");
        } else if (viewGroup instanceof FrameLayout) {
            obj.put("type", "FrameLayout");
            obj.put("orientation", "N/A");
        }

        obj.put("background", getBackgroundStyle(viewGroup));

        return addCommonProperties(obj, viewGroup);
    }

    private JSONObject addGravity(@NonNull JSONObject obj, View view) throws JSONException {
        // Gravity is only read from LinearLayout and FrameLayout

        if (view instanceof LinearLayout) {
            obj.put("gravity", gravityToString(getGravityFlags((LinearLayout) view)));
        } else if (view instanceof FrameLayout) {
            // FrameLayout's gravity is not read; it is always reported as top|left.
            obj.put("gravity", "top|left");
        } else {
            obj.put("gravity", "N/A");
        }

        return obj;
    }

    /**
     * Added last to every node type so alpha and visibility sit beside the type-specific keys.
     */
    private JSONObject addCommonProperties(JSONObject obj, View view) throws JSONException {
        obj.put("alpha", view.getAlpha());
        obj.put("visibility", getVisibilityName(view));
        return obj;
    }

    @Nullable
    private JSONObject parseView(View view) {
        try {
            JSONObject obj = new JSONObject();
            // Button is checked before TextView because Button extends TextView; reversed, buttons
            // would be reported as labels.
            if (view instanceof Button) {
                obj.put("button", parseButton((Button) view));
            } else if (view instanceof TextView) {
                obj.put("label", parseLabel((TextView) view));
            } else if (view instanceof ImageView) {
                obj.put("imageView", parseImage((ImageView) view));
            } else if (view instanceof ViewGroup && (view instanceof LinearLayout || view instanceof FrameLayout)) {
                obj.put("view", parseGroup((ViewGroup) view));
            } else {
                // Any other view type at the root is rejected; the exception is caught below and
                // becomes a null result.
                throw new UnsupportedViewException("View of type " + view.getClass().getSimpleName()
                        + " is not supported by StylingMetadataParser");
            }
            return obj;
        } catch (JSONException | UnsupportedViewException | NullPointerException exc) {
            // If it failed there, then ignore any error because that only means trouble with (un)supported views
            return null;
        }
    }

    private JSONObject parseGroup(ViewGroup viewGroup) throws JSONException, UnsupportedViewException {
        JSONObject obj = parseLayout(viewGroup);
        JSONArray subviews = new JSONArray();

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
			// Same dispatch order as parseView, but each child is wrapped in its own one-key
			// object and appended in child index order; recursion depth equals nesting depth.
			if (view instanceof Button) {
				JSONObject out = new JSONObject();
				out.put("button", parseButton((Button) view));
				subviews.put(out);
			} else if (view instanceof TextView) {
				JSONObject out = new JSONObject();
				out.put("label", parseLabel((TextView) view));
				subviews.put(out);
			} else if (view instanceof ImageView) {
				JSONObject out = new JSONObject();
				out.put("imageView", parseImage((ImageView) view));
				subviews.put(out);
			} else if (view instanceof ViewGroup && (view instanceof LinearLayout || view instanceof FrameLayout)) {
				JSONObject out = new JSONObject();
				out.put("view", parseGroup((ViewGroup) view));
				subviews.put(out);
			} else {
				// One unsupported child aborts the whole tree, since the exception passes up
				// through every parseGroup level to parseView.
				throw new UnsupportedViewException("View of type " + view.getClass().getSimpleName()
						+ " is not supported by StylingMetadataParser");
			}
		}

        obj.put("subviews", subviews);
        return obj;
    }

    /**
     * True once parseStyles has produced an unexpanded tree; false before the first call or when
     * that parse failed.
     */
    boolean hasUnexpandedStyle() {
        return unexpandedStyle != null;
    }


	/**
	 * Checked, so it must pass up through parseGroup's signature to parseView, where it is caught;
	 * it never leaves this class.
	 */
	private static class UnsupportedViewException extends Exception {
		UnsupportedViewException(String message) {
			super(message);
		}
	}
}
