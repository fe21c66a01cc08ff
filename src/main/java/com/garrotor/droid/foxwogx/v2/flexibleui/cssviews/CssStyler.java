/*
 * Turns resolved CssRules into Android view properties through static helpers, one for each widget
 * kind, and also builds small string maps that describe a display block, a category or a login
 * state. Each apply method does nothing when the rule is null. Otherwise it changes only the
 * properties whose rule value is present, so unset properties keep the view's current values; the
 * underline flag is the exception and is cleared when no underline is requested. Text styling
 * shares one lazily created static FontHelper. applyStubStyle sets the style key on a caller-owned
 * builder, builds the rule, applies it to the stub, then resets the builder.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.cssviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.StaticTextView;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.adwrapper.v2.flexibleui.CssRules;
import com.garrotor.droid.adwrapper.v2.flexibleui.Dimensions;
import com.garrotor.droid.adwrapper.v2.flexibleui.FontHelper;
import com.garrotor.droid.adwrapper.v2.flexibleui.FontStyle;
import com.garrotor.droid.adwrapper.v2.flexibleui.Gravity;
import com.garrotor.droid.adwrapper.v2.flexibleui.ImageScaleType;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSelector;
import com.garrotor.droid.adwrapper.v2.flexibleui.TextDecoration;

import java.util.HashMap;

/**
 * Contains the logic for styling the different CssViews.
 */
public class CssStyler {

  /**
   * Every text-styling call shares this one instance. It is created the first time a rule names a
   * typeface, and it can be read or replaced through getFontLoader and setFontLoader.
   */
  private static FontHelper fontLoader;

  /**
   * Generates and returns a HashMap of key/value pairs describing the given block.
   * @param block a {@link DisplayBlock} used to generate the key/value pairs.
   * @return a HashMap with key/value pairs, or null if block is null
   */
  public static @Nullable HashMap<String, String> blockAttributes(DisplayBlock block) {
    // Builds a new map with exactly the keys "contentType" and "name". A null type or name is
    // stored as a null value, which HashMap allows.
    if(block != null) {
      HashMap<String, String> result = new HashMap<>();
      result.put("contentType", block.getType());
      result.put("name", block.getName());
      return result;
    }
    else {
      return null;
    }
  }

  /**
   * Acts only on CssView2 widgets whose rule carries a visibility value and leaves other views
   * untouched. The lock is released only for this change and set again afterwards, so the widget
   * ends up locked even if it was unlocked on entry.
   */
  static void applyVisibilityLocked(View widget, @Nullable CssRules cssRules) {
    if (cssRules != null && cssRules.getVisibility() != null && widget instanceof CssView2) {
      CssView2 v2 = (CssView2) widget;
      v2.setVisibilityLock(false);
      applyVisibility(widget, cssRules);
      v2.setVisibilityLock(true);
    }
  }

  /**
   * Maps the flag to GONE or VISIBLE and never to INVISIBLE, so a hidden widget also gives up its
   * layout space. The caller has already checked that getVisibility() is non-null.
   */
  private static void applyVisibility(View widget, CssRules cssRules) {
    if (!cssRules.getVisibility().isVisible()) {
      widget.setVisibility(View.GONE);
    } else {
      widget.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Generate a HashMap of key/values pairs for the given block and layout
   * @param block a {@link DisplayBlock}
   * @param layout the layout name
   * @return HashMap of key/value pairs
   */
  public static @Nullable HashMap<String, String> blockAttributesWithLayout(DisplayBlock block, @NonNull String layout) {
    // Adds "layoutTemplate" only for two layout families. For example, "ThumbnailGrid" lowercases
    // to "thumbnailgrid", contains "thumbnail" and stores "thumbnails"; "PhotoStrip" stores
    // "photo"; "List" adds nothing. The thumbnail test runs first, so "photo-thumbnail" gives
    // "thumbnails". A null block returns null without reading layout, but a non-null block
    // requires a non-null layout.
    HashMap<String, String> result = blockAttributes(block);

    if(result != null) {
      boolean contains = false;

      // toLowerCase() with no argument uses the default locale.
      layout = layout.toLowerCase();

      if(layout.contains("thumbnail")) {
        layout = "thumbnails";
        contains = true;
      } else if(layout.contains("photo")) {
        layout = "photo";
        contains = true;
      }

      if(contains == true) {
        result.put("layoutTemplate", layout.toLowerCase());
      }
    }

    return result;
  }

  public static @Nullable HashMap<String, String> buildCategoryAttributes(String name, String contentType, String menuSelectedCategory) {
    // A map is created only when name or contentType is non-empty. A menuSelectedCategory on its
    // own, as in ("", null, "News"), still returns null, and empty strings are never stored.
    if(TextUtils.isEmpty(name) && TextUtils.isEmpty(contentType)) {
      return null;
    }
    
    HashMap<String, String> result = new HashMap<>();

    if (!TextUtils.isEmpty(name)) {
      result.put("name", name);
    }

    if (!TextUtils.isEmpty(contentType)) {
      result.put("contentType", contentType);
    }

    if (!TextUtils.isEmpty(menuSelectedCategory)) {
      result.put("menuSelectedCategory", menuSelectedCategory);
    }

    return result;
  }

  /**
   * Returns a one-key map, or null rather than an empty map when the status is null or empty.
   */
  public static HashMap<String, String> loggedInAttributes(String loggedInStatus) {
    if(!TextUtils.isEmpty(loggedInStatus)) {
      HashMap<String, String> result = new HashMap<>();

      result.put("loggedInStatus", loggedInStatus);

      return result;
    } else {
      return null;
    }
  }

  public static StyleSelector parseElement(Context context, AttributeSet attrs) {
    // Index 1 of R.styleable.CssProperties is read as the tag and index 0 as the class. An absent
    // attribute stays null without affecting the other one.
    TypedArray array = context.obtainStyledAttributes(attrs,
        R.styleable.CssProperties);
    String cls = null;
    String tagName = null;

    // Both reads happen before either assignment, so an exception during reading is swallowed and
    // leaves both values null, which gives a selector with neither tag nor class. Values that are
    // read are trimmed, so " story " becomes "story".
    try {
      String rawTag = array.getString(1);
      String rawCls = array.getString(0);
      tagName = rawTag != null ? rawTag.trim() : null;
      cls = rawCls != null ? rawCls.trim() : null;
    } catch (Exception ex) {
      // do nothing
    } finally {
      // recycle() must follow obtainStyledAttributes, and the finally block makes it run on the
      // error path too.
      array.recycle();
    }

    return StyleSelector.ofTagAndClasses(tagName, cls);
  }

  /**
   * Sets the background image as the image content, not as the view background. A name that
   * resolves to no drawable keeps the current image. Scaling mode and tint are then applied, each
   * only when the rule sets it.
   */
  static void applyImageStyle(CssImageView2 view, @Nullable CssRules rule) {
    if(rule != null) {
      String backgroundImage = rule.getBackgroundImage();

      if (!TextUtils.isEmpty(backgroundImage)) {
        Drawable loadedImage = loadDrawable(view.getContext(), backgroundImage);

        if (loadedImage != null) {
          view.setImageDrawable(loadedImage);
        }
      }

      ImageScaleType scalingMode = rule.getScalingMode();
      if (scalingMode != null) {
        view.setScalingMode(scalingMode);
      }

      applyTint(view, rule.getTintColor());
    }
  }

  /**
   * Applies the color first and then the image. When both are set, the image drawable replaces the
   * color, so swapping these two steps would change the result. The rule's scaling mode, which may
   * be null, is passed to the bitmap drawable.
   */
  static void applyViewStyle(View view, @Nullable CssRules rule) {
    if(rule != null) {
      Integer backgroundColor = rule.getBackgroundColor();

      if (backgroundColor != null) {
        view.setBackgroundColor(backgroundColor);
      }

      String backgroundImage = rule.getBackgroundImage();

      if (!TextUtils.isEmpty(backgroundImage)) {
        Drawable loadedImage = loadScaledDrawable(view.getContext(), backgroundImage, rule.getScalingMode());

        if (loadedImage != null) {
          view.setBackground(loadedImage);
        }
      }
    }
  }

  /**
   * applyImageStyle supplies the image content, scaling and tint, while the color goes into the
   * background layer behind the image, so both can show at the same time.
   */
  static void applyContainerStyle(OpaqueCssImageView view, @Nullable CssRules rule) {
    if(rule != null) { 
      // apply style of a CssImageView
      applyImageStyle(view, rule);

      // apply background color
      Integer backgroundColor = rule.getBackgroundColor();

      if(backgroundColor != null) {
        view.setBackground(new ColorDrawable(backgroundColor));
      }
    }
  }

  /**
   * Applies, in order, text color, size, underline, typeface, font style and background color.
   * Size is in dip, so 14 renders at 28 px on a density-2 screen.
   */
  static void applyTextStyle(TextView view, @Nullable CssRules rule) {
    if(rule != null) {
      Integer textColor = rule.getTextColor();

      if (textColor != null) {
        view.setTextColor(textColor);
      }

      Float textSize = rule.getTextSize();

      if (textSize != null) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
      }

      TextDecoration textDecoration = rule.getTextDecoration();
      if (textDecoration != null) {
        // Adds underline only when the decoration flags equal UNDERLINE_TEXT_FLAG exactly. Any
        // other decoration, or none, clears the underline and leaves the other paint flags
        // unchanged.
        if (textDecoration.getFlags() == Paint.UNDERLINE_TEXT_FLAG) {
          view.setPaintFlags(view.getPaintFlags() | textDecoration.getFlags());
        } else {
          view.setPaintFlags(view.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
      } else {
        view.setPaintFlags(view.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
      }
      Typeface typeface = null;
      String typefaceName = rule.getTypefaceName();

      // A typeface name takes precedence, so fontFamily is read only when no name is set, even if
      // loading the named typeface returns null.
      if (!TextUtils.isEmpty(typefaceName)) {
        if (fontLoader == null) {
          fontLoader = new FontHelper();
        }
        typeface = fontLoader.loadTypeface(typefaceName, view.getContext());
      } else {
        String fontFamily = rule.getFontFamily();
        
        if (!TextUtils.isEmpty(fontFamily)) {
          typeface = Typeface.create(fontFamily, Typeface.NORMAL);
        }
      }

      if (typeface != null) {
        view.setTypeface(typeface);
      }

      // Runs after the typeface step and passes null as the typeface together with the style
      // value.
      FontStyle fontStyle = rule.getFontStyle();
      if (fontStyle != null) {
        //noinspection WrongConstant
        view.setTypeface(null, fontStyle.getStyle());
      }

      Integer backgroundColor = rule.getBackgroundColor();

      if (backgroundColor != null) {
        view.setBackgroundColor(backgroundColor);
      }
    }
  }

  /**
   * Follows the same steps as applyTextStyle, with the hint text color applied right after the
   * text color.
   */
  static void applyEditTextStyle(EditText view, CssRules rule) {
    if(rule != null) {
      Integer textColor = rule.getTextColor();

      if (textColor != null) {
        view.setTextColor(textColor);
      }

      Integer hintTextColor = rule.getHintTextColor();

      if (hintTextColor != null) {
        view.setHintTextColor(hintTextColor);
      }

      Float textSize = rule.getTextSize();

      if (textSize != null) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
      }

      TextDecoration textDecoration = rule.getTextDecoration();
      if (textDecoration != null) {
        if (textDecoration.getFlags() == Paint.UNDERLINE_TEXT_FLAG) {
          view.setPaintFlags(view.getPaintFlags() | textDecoration.getFlags());
        } else {
          view.setPaintFlags(view.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
      } else {
        view.setPaintFlags(view.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
      }
      Typeface typeface = null;
      String typefaceName = rule.getTypefaceName();

      if (!TextUtils.isEmpty(typefaceName)) {
        if (fontLoader == null) {
          fontLoader = new FontHelper();
        }
        typeface = fontLoader.loadTypeface(typefaceName, view.getContext());
      } else {
        String fontFamily = rule.getFontFamily();
        
        if (!TextUtils.isEmpty(fontFamily)) {
          typeface = Typeface.create(fontFamily, Typeface.NORMAL);
        }
      }

      if (typeface != null) {
        view.setTypeface(typeface);
      }

      FontStyle fontStyle = rule.getFontStyle();
      if (fontStyle != null) {
        //noinspection WrongConstant
        view.setTypeface(null, fontStyle.getStyle());
      }

      Integer backgroundColor = rule.getBackgroundColor();

      if (backgroundColor != null) {
        view.setBackgroundColor(backgroundColor);
      }
    }
  }

  static void applyProgressStyle(CssProgressBar view, CssRules rule) {
    if(rule != null) {
      Integer tintColor = rule.getTintColor();

      if (tintColor != null) {
        // SRC_IN keeps the indeterminate drawable's shape and transparency and paints its visible
        // pixels in the tint color.
        view.getIndeterminateDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
      }
    }
  }

  /**
   * Unlike applyTextStyle, this sets no background color, applies typefaces through
   * setCustomTypeface and applies underline through setUnderlined.
   */
  public static void applyStaticTextStyle(StaticTextView view, CssRules rule) {
    if(rule != null) {
      Integer textColor = rule.getTextColor();

      if (textColor != null) {
        view.setTextColor(textColor);
      }

      Float textSize = rule.getTextSize();

      if (textSize != null) {
        // The size is cut to an int before dpToPx, so 14.7 becomes 14, and the converted value is
        // passed rather than a dip unit.
        view.setTextSize(VerveUtils.dpToPx(textSize.intValue(), view.getContext()));
      }

      TextDecoration textDecoration = rule.getTextDecoration();
      if (textDecoration != null) {
        view.setUnderlined(textDecoration.getFlags() == Paint.UNDERLINE_TEXT_FLAG);
      } else {
        view.setUnderlined(false);
      }

      Typeface typeface = null;
      String typefaceName = rule.getTypefaceName();

      if (!TextUtils.isEmpty(typefaceName)) {
        if (fontLoader == null) {
          fontLoader = new FontHelper();
        }
        typeface = fontLoader.loadTypeface(typefaceName, view.getContext());
      } else {
        String fontFamily = rule.getFontFamily();
        
        if (!TextUtils.isEmpty(fontFamily)) {
          typeface = Typeface.create(fontFamily, Typeface.NORMAL);
        }
      }

      if (typeface != null) {
        view.setCustomTypeface(typeface);
      }

      // The style is built on the typeface chosen above; when none was chosen, Typeface.create
      // receives null and falls back to the default family.
      FontStyle fontStyle = rule.getFontStyle();
      if (fontStyle != null) {
        //noinspection WrongConstant
        view.setCustomTypeface(Typeface.create(typeface, fontStyle.getStyle()));
      }
    }
  }

  /**
   * When stub is null, nothing happens and the builder is not reset. Otherwise the rule's gravity,
   * margins and dimensions are written into the stub's own layout params, and the builder is reset
   * at the end even when build returns null.
   */
  public static void applyStubStyle(Context context, CssRules.Builder builder, ViewStub stub, String styleSelectorString) {
    if(stub != null) {
      builder.setStyleKey(styleSelectorString);
      CssRules newRule = builder.build(context);

      if(newRule != null) {
        FrameLayout.LayoutParams layoutParams = null;

        Gravity gravity = newRule.getGravity();

        if(gravity != null) {
          int gravityValue = 0;

          gravityValue = gravity.getGravity();

          // The stub must already carry FrameLayout.LayoutParams. The object is fetched only once
          // and then reused by the margin and dimension steps.
          layoutParams = (FrameLayout.LayoutParams) stub.getLayoutParams();
          layoutParams.gravity = gravityValue;
        }

        Point margins = newRule.getMargins();

        if(margins != null) {
          if(layoutParams == null) {
            layoutParams = (FrameLayout.LayoutParams) stub.getLayoutParams();
          }

          // x sets the left and right margins and y sets the top and bottom margins, and both pass
          // through dpToPx.
          int sideMargins = VerveUtils.dpToPx(margins.x, stub.getContext());
          int topBottomMargins = VerveUtils.dpToPx(margins.y, stub.getContext());

          layoutParams.setMargins(sideMargins, topBottomMargins, sideMargins, topBottomMargins);
        }

        Dimensions dimensions = newRule.getDimensions();
        if (dimensions != null) {
          if (layoutParams == null) {
            layoutParams = (FrameLayout.LayoutParams) stub.getLayoutParams();
          }
          // Width and height are overwritten together, so a rule with dimensions always sets both
          // of them.
          layoutParams.width = VerveUtils.dpToPx(dimensions.getWidth(), stub.getContext());
          layoutParams.height = VerveUtils.dpToPx(dimensions.getHeight(), stub.getContext());
        }
        // TODO: define what behavior should we get if both dimensions and margins are set out?

        if (layoutParams != null) {
          // Setting the params back makes the view request a new layout, which lets the changed
          // values take effect.
          stub.setLayoutParams(layoutParams);
        }
      }

      // Resetting lets the caller reuse the same builder for the next stub.
      builder.reset();
    }
  }

  /**
   * true gives FIT_CENTER, which shows the whole image; false gives CENTER_CROP, which fills the
   * view and crops the overflow.
   */
  public static void setImageScale(boolean isScaleTypeSet, CssImageView cssImageView) {
    if (isScaleTypeSet) {
      cssImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    } else {
      cssImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
  }

  public static FontHelper getFontLoader() {
    return fontLoader;
  }

  public static void setFontLoader(FontHelper fl) {
    fontLoader = fl;
  }

  @Nullable
  private static Drawable loadScaledDrawable(Context context, String backgroundImage, ImageScaleType scaleType) {
    // Keeps only the part before the first dot, so "hero.bg.png" becomes "hero". A name such as
    // ".png" keeps its dot because a dot at index 0 is not stripped.
    int dotIndex = backgroundImage.indexOf('.');

    if (dotIndex > 0) {
      // drop the file extension
      backgroundImage = backgroundImage.substring(0, dotIndex);
    }
    Resources resources = context.getResources();
    // getIdentifier returns 0 for an unknown name. decodeResource then yields no bitmap and this
    // method returns null, as it does for any resource that does not decode to a bitmap.
    int resourceId = resources.getIdentifier(backgroundImage, "drawable", context.getPackageName());

    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);

    return bitmap != null ? new ScalingBitmapDrawable(resources, bitmap, scaleType) : null;
  }

  @Nullable
  private static Drawable loadDrawable(Context context, String backgroundImage) {
    int dotIndex = backgroundImage.indexOf('.');

    if (dotIndex > 0) {
      // drop the file extension
      backgroundImage = backgroundImage.substring(0, dotIndex);
    }
    Resources resources = context.getResources();
    
    // A missing resource gives 0, which is checked before getDrawable so that no lookup is made.
    // Unlike loadScaledDrawable, this path can also return non-bitmap drawables.
    int resourceId = resources.getIdentifier(backgroundImage, "drawable", context.getPackageName());
    
    // From Lollipop on, the context theme is passed so that theme attributes inside the drawable
    // resolve.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return resourceId != 0 ? resources.getDrawable(resourceId, context.getTheme()) : null;
    } else {
      //noinspection deprecation
      return resourceId != 0 ? resources.getDrawable(resourceId) : null;
    }
  }

  /**
   * SRC_ATOP paints the tint over the image's opaque pixels and keeps its transparency. A null
   * tint leaves any existing color filter in place.
   */
  private static void applyTint(ImageView view, Integer tintColor) {
    if (tintColor != null) {
      view.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
    }
  }

  /**
   * applyTextStyle already sets a background color. The ColorDrawable set afterwards replaces that
   * background with a new drawable of the same color.
   */
  static void applyButtonStyle(CssButton button, CssRules rule) {
    if(rule != null) {
      applyTextStyle(button, rule);

      Integer backgroundColor = rule.getBackgroundColor();

      if (backgroundColor != null) {
        button.setBackground(new ColorDrawable(backgroundColor));
      }
    }
  }
}
