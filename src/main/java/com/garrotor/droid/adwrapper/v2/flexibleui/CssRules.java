/*
 * Holds one set of style values read from CSS-like "key: value;" text, plus a Builder that
 * collects selector steps and asks a StyleSheet to resolve them into one CssRules. parse finds
 * each declaration with a regex and hands it to setProperty, which matches the key against the CSS
 * names in Property, converts the value with the parser helpers and sets the changed flag. merge
 * layers one set of rules over another: set values in the source overwrite this one, and a fixed
 * group of fields is copied only when transitive is true. toString and countProperties read the
 * same fields back, treating null as unset.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;

import com.garrotor.droid.ads.common.VerveLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every field starts as null (or false) and keeps that value until setProperty or merge assigns
 * it, so null always means "not set" to merge, toString and countProperties.
 */
public class CssRules {

    private String fontFamily;
    private Float fontSize;
    private String fontWeight;
    private FontStyle fontStyle;
    private String fontWebStyle;
    private TextDecoration textDecoration;
    /**
     * Filled from android-font; merge keeps this and fontFamily mutually exclusive by clearing one
     * whenever the other is copied in.
     */
    private String font;
    private Integer color;
    private Integer backgroundColor;
    /**
     * True only after a background-color declaration whose value is exactly "gradient";
     * backgroundColor itself is left as it was in that case.
     */
    private boolean backgroundGradient;
    private String backgroundImage;
    private Integer tintColor;
    private LayoutSpecs layout;
    private Padding padding;
    private Padding margin;
    private Spacing interCellSpacing;
    private ImageScaleType scalingMode;
    private Gravity origin;
    private Point offset;
    private Dimensions size;
    private Integer selectorColor;
    /**
     * Parsed with the same offset parser as offset, so it holds an x and y pair.
     */
    private Point vrvBadge;
    private Display2 display;
    /**
     * Set to true by each recognized key in setProperty and never reset here; merge does not copy
     * it, so rules filled only by merging stay unchanged.
     */
    private boolean changed;
    private Integer vrvPlaceholder;

    public static final String SCALE_ASPECT_FIT = "scale-aspect-fit";

    public static final String SCALE_ASPECT_FILL = "scale-aspect-fill";

    public static final String LEFT = "left";

    public static final String RIGHT = "right";

    public static final String CENTER = "center";

    public static final String SCALE_TO_FILL = "scale-to-fill";

    /**
     * Each constant pairs the exact key that setProperty compares with equals and that toString
     * writes back with an inherited flag.
     */
    enum Property {
        FONT_FAMILY ("android-font-family"),
        FONT_STYLE ("android-font-style"),
        FONT_WEIGHT ("android-web-font-weight"),
        FONT_WEB_STYLE ("android-web-font-style"),
        FONT_SIZE ("font-size"),
        TEXT_DECORATION ("text-decoration"),
        COLOR ("color"),
        DISPLAY ("display"),
        BACKGROUND_COLOR("background-color", false),
        BACKGROUND_IMAGE("background-image", false),
        TINT_COLOR("-vrv-tint-color", false),
        LAYOUT("-vrv-layout"),
        PADDING("padding", false),
        MARGIN("margin", false),
        INTER_CELL_SPACING("inter-cell-spacing", false),
        SCALING_MODE("-vrv-scaling-mode", false),
        FONT("android-font"),
        ORIGIN("-vrv-origin", false),
        OFFSET("-vrv-offset", false),
        SIZE("-vrv-size", false),
        SELECTOR_COLOR("android-selector-color", false),
        TEXT_BACKGROUND("text-background"),
        VRV_BADGE("-vrv-badge"),
        VRV_PLACEHOLDER("-vrv-placeholder", false);

        /**
         * Stays true unless a constant is declared with the two-argument constructor passing
         * false.
         */
        boolean inherited = true;

        /**
         * Compared case-sensitively against the trimmed key, so "Color" does not match "color"
         * even though the parse regex ignores case.
         */
        String cssName;

        private Property (String cssName) {
            this.cssName = cssName;
        }

        Property(String cssName, boolean inherited)
        {
            this.cssName = cssName;
            this.inherited = inherited;
        }


        public String getCssName() {
            return cssName;
        }

    }

    /**
     * Collects an ordered list of selector steps, one per call, and passes that list with the
     * variables map to StyleSheet.resolve when built; most public methods are aliases that end in
     * addSelector, add, clear or removeLast.
     */
    public static class Builder {

        /**
         * CLASS builds a step from a single class name with ofTagAndClass, while PARSE_CLASSES
         * hands the name string to ofTagAndClasses, which accepts several classes.
         */
        enum MatchMode {
            CLASS,
            PARSE_CLASSES
        }

        private StyleSheet styleSheet;
        /**
         * Call order is step order; the list object itself is passed to StyleSheet.resolve on
         * every build.
         */
        private ArrayList<StyleSelector> selectors = new ArrayList<> ();

        /**
         * Passed unchanged to StyleSheet.resolve on each build; the builder never reads it.
         */
        private HashMap<String,String> variables;

        /**
         * Only set by withContext and only read by the no-argument build; it stays null if
         * withContext was never called.
         */
        private Context context;

        public Builder(StyleSheet styleSheet, HashMap<String,String> variables) {
            this.styleSheet = styleSheet;
            this.variables = variables;
        }

        /**
         * Both MatchMode values are handled by the switch, so the added selector is never left
         * null for them.
         */
        private Builder addSelector(StyleSelector.ElementType elementType, String name, MatchMode matchMode) {
            StyleSelector selector = null;

            switch (matchMode) {
                case CLASS:
                    selector = StyleSelector.ofTagAndClass(elementType.getName(), name);
                    break;
                case PARSE_CLASSES:
                    selector = StyleSelector.ofTagAndClasses(elementType.getName(), name);
                    break;
            }

            // Appended at the end, so the newest step is always the last one that className and
            // removeLast work on.
            selectors.add(selector);
            return this;
        }

        public Builder parseClasses (StyleSelector.ElementType elementType, String name) {
            return addSelector (elementType, name, MatchMode.PARSE_CLASSES);
        }

        public Builder label (String name) {
            return addSelector(StyleSelector.ElementType.LABEL, name, MatchMode.CLASS);
        }

        public Builder screen (String name) {
            return addSelector(StyleSelector.ElementType.SCREEN, name, MatchMode.CLASS);
        }

        public Builder view (String name) {
            return addSelector(StyleSelector.ElementType.VIEW, name, MatchMode.CLASS);
        }

        public Builder viewClasses(String name) {
            return addSelector(StyleSelector.ElementType.VIEW, name, MatchMode.PARSE_CLASSES);
        }

        public Builder imageView (String name) {
            return addSelector(StyleSelector.ElementType.IMAGEVIEW, name, MatchMode.CLASS);
        }

        public Builder removeLast() {
            // On an empty list this does nothing rather than throwing.
            int length = selectors.size();
            if (length > 0)
                selectors.remove(length - 1);
            return this;
        }

        public Builder selector (StyleSelector.ElementType elementType, String name) {
            return addSelector(elementType, name, MatchMode.CLASS);
        }

        public Builder button(String name) {
            return addSelector(StyleSelector.ElementType.BUTTON, name, MatchMode.CLASS);
        }

        public Builder add(StyleSelector styleSelector) {
            selectors.add(styleSelector);
            return this;
        }

        public Builder clear() {
            selectors.clear();
            return this;
        }

        // The names the callers use for the selector steps above.
        public Builder pop() {
            return removeLast();
        }

        public Builder reset() {
            return clear();
        }

        public Builder append(StyleSelector styleSelector) {
            return add(styleSelector);
        }

        public Builder classedElement(StyleSelector.ElementType elementType, String name) {
            return selector(elementType, name);
        }

        public Builder element(StyleSelector.ElementType elementType, String name) {
            return selector(elementType, name);
        }

        public Builder addTypedElement(StyleSelector.ElementType elementType, String name) {
            return parseClasses(elementType, name);
        }

        public Builder classes(String names) {
            return viewClasses(names);
        }

        public Builder withClasses(String names) {
            return viewClasses(names);
        }

        public Builder image(String name) {
            return imageView(name);
        }

        public Builder addElement(String name) {
            return label(name);
        }

        public Builder addView(String name) {
            return view(name);
        }

        public Builder addContainer(String name) {
            return view(name);
        }

        public Builder withSection(String name) {
            return view(name);
        }

        public Builder withElement(String name) {
            return view(name);
        }

        public Builder withContentType(String name) {
            return view(name);
        }

        public Builder withLayoutName(String name) {
            return view(name);
        }

        /**
         * Replaces the selectors with the ones of a selector string: whitespace-separated steps,
         * each a tag followed by dot-separated classes ("view.story label.title").
         */
        public Builder setStyleKey(String styleKey) {
            // Clearing first means the previous steps are dropped even when styleKey is null,
            // leaving an empty selector list.
            clear();
            if (styleKey != null) {
                // The input is trimmed before splitting so leading spaces yield no empty first
                // step; an empty or blank key splits to one empty step, which is skipped.
                for (String step : styleKey.trim().split("\\s+")) {
                    if (step.isEmpty()) continue;
                    String[] parts = step.split("\\.");
                    // A step that starts with a dot has an empty tag part and is treated as a
                    // view, so ".hero" becomes the view tag with class "hero".
                    String tag = parts[0].isEmpty() ? StyleSelector.ElementType.VIEW.getName() : parts[0];
                    // Classes are rejoined with spaces for ofTagAndClasses: "view.story" gives tag
                    // "view" and classes "story", "view.a.b" gives "a b", and a bare "label" gives
                    // null classes.
                    String classNames = parts.length > 1 ? TextUtils.join(" ", Arrays.copyOfRange(parts, 1, parts.length)) : null;
                    add(StyleSelector.ofTagAndClasses(tag, classNames));
                }
            }
            return this;
        }

        /** A step matched by tag alone ("section"). */
        public Builder tagName(String tag) {
            return add(StyleSelector.ofTagAndClasses(tag, null));
        }

        /** Adds a class to the last step, so "section" then "collection-cell" is section.collection-cell. */
        public Builder className(String name) {
            // With no steps yet, the name becomes a view step with that class.
            int last = selectors.size() - 1;
            if (last < 0) {
                return view(name);
            }
            // The last step is replaced rather than edited: a new selector with the same tag and
            // the extended class string takes its place at the end.
            StyleSelector step = selectors.remove(last);
            Set<String> classNames = step.getClassNames();
            // With "section" as the last step and name "collection-cell", classNames is empty or
            // null, so the new step is section with class "collection-cell"; an existing "a" gives
            // "a collection-cell".
            String joined = classNames == null || classNames.isEmpty() ? name : TextUtils.join(" ", classNames) + " " + name;
            return add(StyleSelector.ofTagAndClasses(step.getTagName(), joined));
        }

        public Builder withSelector(StyleSelector styleSelector) {
            return add(styleSelector);
        }

        public CssRules resolve(Context context) {
            return build(context);
        }

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        /** The layout of the selectors, resolved in the context given to withContext. */
        public LayoutSpecs build() {
            // Uses the stored context, with transitive true, and returns only the layout, which is
            // null when no matching rule set -vrv-layout.
            return build(context).getLayout();
        }

        public CssRules resolve(Context context, boolean transitive) {
            return build(context, transitive);
        }

        public CssRules build (Context context) {
            // Defaults to transitive, so the non-inherited group of fields is copied during
            // resolution.
            return build (context, true);
        }

        public CssRules build (Context context, boolean transitive) {
            return styleSheet.resolve(context, selectors, variables, transitive);
        }
    }

    /**
     * A null or empty string yields empty rules whose changed flag is false, after a warning is
     * logged.
     */
    public static CssRules parse(String style) {
        CssRules rules = new CssRules();
        if (TextUtils.isEmpty(style)) {
            VerveLogger.warnMessage("VerveCSSRules: parse - input string is empty !!!");
            return rules;
        }

        // Matches "key: value;" declarations
        String patString = CssPatterns.declarationPattern;
        // The pattern is compiled on each call; CASE_INSENSITIVE only affects the regex match, not
        // the later key comparison.
        Pattern pattern = Pattern.compile(patString, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(style);

        while (matcher.find()) {
            // groupCount reports the pattern's group count, which is the same for every match, so
            // if it were not 2 no declaration would ever be applied.
            if (matcher.groupCount() != 2) {
                continue;
            }

            String key = matcher.group(1).trim();
            String value = matcher.group(2).trim();

            // An empty key or value stops parsing entirely: declarations already applied stay set,
            // and all later ones in the string are dropped.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                VerveLogger.warnMessage("VerveCSSRules: parse - Error occurred while parsing CSS: no key or value!");
                break;
            }

            // A repeated key is applied again, so the last occurrence in the string wins.
            rules.setProperty(key, value);
        }
        return rules;
    }

    /**
     * The first branch whose CSS name equals the key wins; an unknown key, such as
     * text-background, leaves every field and the changed flag untouched.
     */
    public void setProperty(String key, String value) {
        if (Property.FONT_FAMILY.getCssName().equals(key)) {
            fontFamily = value;
            changed = true;
        }
        else if (Property.FONT_SIZE.getCssName().equals(key)) {
            fontSize = StyleParser.parseFontSize(value);
            changed = true;
        }
        else if (Property.FONT_WEIGHT.getCssName().equals(key)) {
            fontWeight = value;
            changed = true;
        }
        else if (Property.FONT_STYLE.getCssName().equals(key)) {
            fontStyle = new FontStyle(value);
            changed = true;
        }
        else if (Property.FONT_WEB_STYLE.getCssName().equals(key)) {
            fontWebStyle = value;
            changed = true;
        }
        else if (Property.TEXT_DECORATION.getCssName().equals(key)) {
            textDecoration = new TextDecoration(value);
            changed = true;
        }
        else if (Property.COLOR.getCssName().equals(key)) {
            color = ColorParser.parseColor(value);
            changed = true;
        }
        else if (Property.BACKGROUND_COLOR.getCssName().equals(key)) {
            // The exact word "gradient" sets only the gradient flag, so a color parsed earlier
            // stays in backgroundColor.
            if ("gradient".equals(value))
            {
                backgroundGradient = true;
            }
            else {
                // Any other value clears the gradient flag before parsing the color, so the last
                // background-color declaration decides between the two.
                backgroundGradient = false;
                backgroundColor = ColorParser.parseColor(value);
            }
            changed = true;
        }
        else if (Property.BACKGROUND_IMAGE.getCssName().equals(key)) {
            backgroundImage = value;
            changed = true;
        }
        else if (Property.TINT_COLOR.getCssName().equals(key)) {
            tintColor = ColorParser.parseColor(value);
            changed = true;
        }
        else if (Property.LAYOUT.getCssName().equals(key)) {
            layout = LayoutSpecs.parse(value);
            changed = true;
        }
        else if (Property.PADDING.getCssName().equals(key)) {
            padding = StyleParser.parsePadding(value);
            changed = true;
        }
        else if (Property.MARGIN.getCssName().equals(key)) {
            margin = StyleParser.parsePadding(value);
            changed = true;
        }
        else if (Property.INTER_CELL_SPACING.getCssName().equals(key)) {
            interCellSpacing = StyleParser.parseSpacing(value);
            changed = true;
        }
        else if (Property.SCALING_MODE.getCssName().equals(key)) {
            scalingMode = ImageScaleType.fromCssValue(value);
            changed = true;
        }
        else if (Property.FONT.getCssName().equals(key)) {
            font = value;
            changed = true;
        }
        else if (Property.ORIGIN.getCssName().equals(key)) {
            origin = StyleParser.parseOrigin(value);
            changed = true;
        }
        else if (Property.OFFSET.getCssName().equals(key)) {
            offset = StyleParser.parseOffset(value);
            changed = true;
        }
        else if (Property.SIZE.getCssName().equals(key)) {
            size = StyleParser.parseSize(value);
            changed = true;
        }
        else if (Property.SELECTOR_COLOR.getCssName().equals(key)) {
            selectorColor = ColorParser.parseColor(value);
            changed = true;
        }
        else if (Property.VRV_BADGE.getCssName().equals(key)) {
            vrvBadge = StyleParser.parseOffset(value);
            changed = true;
        }
        else if (Property.DISPLAY.getCssName().equals(key)) {
            display = new Display2(value);
            changed = true;
        }
        else if (Property.VRV_PLACEHOLDER.getCssName().equals(key)) {
            vrvPlaceholder = ColorParser.parseColor(value);
            changed = true;
        }
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public Integer getColor() {
        return color;
    }

    public Display2 getDisplay() {
        return display;
    }

    public String getFont() {
        return font;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public Float getFontSize() {
        return fontSize;
    }

    public FontStyle getFontStyle() {
        return fontStyle;
    }

    public Spacing getInterCellSpacing() {
        return interCellSpacing;
    }

    public LayoutSpecs getLayout() {
        return layout;
    }

    public Padding getMargin() {
        return margin;
    }

    public Point getOffset() {
        return offset;
    }

    public Gravity getOrigin() {
        return origin;
    }

    public Padding getPadding() {
        return padding;
    }

    public Integer getVrvPlaceholder() {
        return vrvPlaceholder;
    }

    public ImageScaleType getScalingMode() {
        return scalingMode;
    }

    public Integer getSelectorColor() {
        return selectorColor;
    }

    public Dimensions getSize() {
        return size;
    }

    public TextDecoration getTextDecoration() {
        return textDecoration;
    }

    public Integer getTintColor() {
        return tintColor;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        if (fontFamily != null) {
            sb.append(String.format("%s: %s;%n", Property.FONT_FAMILY.getCssName(), fontFamily));
        }
        if (fontSize != null) {
            // Locale.US keeps a dot as the decimal mark and two decimals are printed, so a size of
            // 14.5 gives "font-size: 14.50px;".
            sb.append(String.format(Locale.US,"%s: %.2fpx;%n", Property.FONT_SIZE.getCssName(), fontSize));
        }
        if (fontWeight != null) {
            sb.append(String.format("%s: %s;%n", Property.FONT_WEIGHT.getCssName(), fontWeight));
        }
        if (fontStyle != null) {
            sb.append(String.format("%s: %s;%n", Property.FONT_STYLE.getCssName(), fontStyle));
        }
        if (fontWebStyle != null) {
            sb.append(String.format("%s: %s;%n", Property.FONT_WEB_STYLE.getCssName(), fontWebStyle));
        }
        if (font != null) {
            sb.append(String.format("%s: %s;%n", Property.FONT.getCssName(), font));
        }
        if (textDecoration != null) {
            // Writes "underlined" only when the flags equal UNDERLINE_TEXT_FLAG; any other
            // decoration, including an empty one, prints "not underlined".
            sb.append(String.format("%s: %s;%n", Property.TEXT_DECORATION.getCssName(), (textDecoration.getFlags() == Paint.UNDERLINE_TEXT_FLAG ? "underlined" : "not underlined")));
        }
        if (color != null) {
            // Colors are printed as signed decimal ints, so an opaque white stored as 0xFFFFFFFF
            // prints as -1.
            sb.append(String.format(Locale.US, "%s: %d;%n", Property.COLOR.getCssName(), color));
        }
        if (backgroundColor != null) {
            sb.append(String.format(Locale.US,"%s: %d;%n", Property.BACKGROUND_COLOR.getCssName(), backgroundColor));
        }
        if (backgroundImage != null) {
            sb.append(String.format("%s: %s;%n", Property.BACKGROUND_IMAGE.getCssName(), backgroundImage));
        }
        if (tintColor != null) {
            sb.append(String.format(Locale.US,"%s: %d;%n", Property.TINT_COLOR.getCssName(), tintColor));
        }
        if (layout != null) {
            sb.append(String.format("%s: %s;%n", Property.LAYOUT.getCssName(), layout.toString()));
        }
        if (padding != null) {
            sb.append(String.format("%s: %s;%n", Property.PADDING.getCssName(), padding.toString()));
        }
        if (margin != null) {
            sb.append(String.format("%s: %s;%n", Property.MARGIN.getCssName(), margin.toString()));
        }
        if (interCellSpacing != null) {
            sb.append(String.format("%s: %s;%n", Property.INTER_CELL_SPACING.getCssName(), interCellSpacing.toString()));
        }
        if (scalingMode != null) {
            sb.append(String.format("%s: %s;%n", Property.SCALING_MODE.getCssName(), scalingMode.getName()));
        }
        if (offset != null) {
            sb.append(String.format(Locale.US,"%s: %dpx %dpx;%n", Property.OFFSET.getCssName(), offset.x, offset.y));
        }
        if (vrvBadge != null) {
            sb.append(String.format(Locale.US,"%s: %dpx %dpx;%n", Property.VRV_BADGE.getCssName(), vrvBadge.x, vrvBadge.y));
        }
        if (origin != null) {
            sb.append(String.format("%s: %s;%n", Property.ORIGIN.getCssName(), origin.toString()));
        }
        if (size != null) {
            sb.append(String.format("%s: %s;%n", Property.SIZE.getCssName(), size.toString()));
        }
        if (selectorColor != null) {
            sb.append(String.format(Locale.US,"%s: %d;%n", Property.SELECTOR_COLOR.getCssName(), selectorColor));
        }
        // The gradient gets its own background-color line after the others, so both a numeric
        // background-color line and a gradient line can appear.
        if (backgroundGradient) {
            sb.append(String.format("%s: %s;%n", Property.BACKGROUND_COLOR.getCssName(), "gradient"));
        }
        // Display is written only when it is not visible.
        if (display != null && !display.isVisible()) {
            sb.append(String.format("%s: %s;%n", Property.DISPLAY.getCssName(), display.toCssValue()));
        }
        if (vrvPlaceholder != null) {
            sb.append(String.format(Locale.US, "%s: %d;%n", Property.VRV_PLACEHOLDER.getCssName(), vrvPlaceholder));
        }

        return sb.toString();
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    // Copies the set properties of the given rules; the non-inherited ones only when transitive
    public void merge(CssRules rules, boolean transitive) {
        // Plain reference assignments, so mutable values such as the Point fields end up shared by
        // both rule objects.
        if (rules.fontFamily != null) {
            this.fontFamily = rules.fontFamily;
            // Copying a family clears any font file in this object, and the reverse happens below
            // for font.
            this.font = null;
        }

        if (rules.fontSize != null) {
            this.fontSize = rules.fontSize;
        }

        if (rules.fontWeight != null) {
            this.fontWeight = rules.fontWeight;
        }

        if (rules.fontStyle != null) {
            this.fontStyle = rules.fontStyle;
        }

        if (rules.fontWebStyle != null) {
            this.fontWebStyle = rules.fontWebStyle;
        }

        // Because this runs after the fontFamily step, a source holding both ends with its font
        // set and fontFamily null: "serif" is copied first, then cleared when "x.ttf" is copied.
        if (rules.font != null) {
            this.font = rules.font;
            this.fontFamily = null;
        }

        if (rules.color != null) {
            this.color = rules.color;
        }

        if (rules.textDecoration != null) {
            this.textDecoration = rules.textDecoration;
        }

        // From here to selectorColor each field is copied only when transitive is true; font
        // fields, color, textDecoration, layout, display and vrvPlaceholder are copied either way.
        if (transitive && rules.backgroundColor != null) {
            this.backgroundColor = rules.backgroundColor;
        }

        // Only a true flag is copied, so a source without a gradient never clears one already set
        // here, and copying a backgroundColor does not clear it either.
        if (transitive && rules.backgroundGradient) {
            this.backgroundGradient = rules.backgroundGradient;
        }

        if (transitive && rules.backgroundImage != null) {
            this.backgroundImage = rules.backgroundImage;
        }

        if (transitive && rules.tintColor != null) {
            this.tintColor = rules.tintColor;
        }

        // Layout is copied whether or not transitive is set.
        if (rules.layout != null) {
            this.layout = rules.layout;
        }

        if (transitive && rules.padding != null) {
            this.padding = rules.padding;
        }

        if (transitive && rules.margin != null) {
            this.margin = rules.margin;
        }

        if (transitive && rules.interCellSpacing != null) {
            this.interCellSpacing = rules.interCellSpacing;
        }

        if (transitive && rules.scalingMode != null) {
            this.scalingMode = rules.scalingMode;
        }

        if (transitive && rules.origin != null) {
            this.origin = rules.origin;
        }

        if (transitive && rules.offset != null) {
            this.offset = rules.offset;
        }

        if (transitive && rules.vrvBadge != null) {
            this.vrvBadge = rules.vrvBadge;
        }

        if (transitive && rules.size != null) {
            this.size = rules.size;
        }

        if (transitive && rules.selectorColor != null) {
            this.selectorColor = rules.selectorColor;
        }

        // Display and vrvPlaceholder are copied regardless of transitive.
        if (rules.display != null) {
            this.display = rules.display;
        }

        if (rules.vrvPlaceholder != null) {
            this.vrvPlaceholder = rules.vrvPlaceholder;
        }
    }

    // The names the callers use for the properties above.
    public Integer getTextColor() {
        return getColor();
    }

    public Integer getPressedBackgroundColor() {
        return getSelectorColor();
    }

    public String getFontFile() {
        return getFont();
    }

    public Spacing getSpacing() {
        return getInterCellSpacing();
    }

    public LayoutSpecs getLayoutSpecs() {
        return getLayout();
    }

    public Gravity getGravity() {
        return getOrigin();
    }

    public Dimensions getDimensions() {
        return getSize();
    }

    public Display2 getVisibility() {
        return getDisplay();
    }

    public Float getTextSize() {
        return getFontSize();
    }

    public String getTypefaceName() {
        return getFont();
    }

    public String getFontFallback() {
        return getFontFamily();
    }

    public Integer getHintTextColor() {
        return getTintColor();
    }

    /** The margin as one side value (x, from the left margin) and one top-bottom value (y). */
    public Point getMargins() {
        // Only the left and top sides are used; a margin with left 8 and top 4 gives Point(8, 4),
        // and right and bottom are ignored.
        return margin == null ? null : new Point(margin.left, margin.top);
    }

    public boolean hasGradientBackground() {
        return hasBackgroundGradient();
    }

    public boolean isValid() {
        // True only after setProperty recognized at least one key; rules filled only through merge
        // or apply report false.
        return isChanged();
    }

    public void apply(CssRules rules, boolean transitive) {
        merge(rules, transitive);
    }

    public Point getVrvBadge() {
        return vrvBadge;
    }

    public String getFontWebStyle() {
        return fontWebStyle;
    }

    public String getFontWeight() {
        return fontWeight;
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean hasBackgroundGradient() {
        return backgroundGradient;
    }

    public int countProperties() {
        // Counts the set fields, counting the gradient flag as one property.
        int properties = 0;
        if (fontFamily != null) properties++;
        if (fontSize != null) properties++;
        if (fontWeight != null) properties++;
        if (fontStyle != null) properties++;
        if (fontWebStyle != null) properties++;
        if (textDecoration != null) properties++;
        if (backgroundColor != null) properties++;
        if (backgroundImage != null) properties++;
        if (tintColor != null) properties++;
        if (color != null) properties++;
        if (layout != null) properties++;
        if (padding != null) properties++;
        if (margin != null) properties++;
        if (interCellSpacing != null) properties++;
        if (scalingMode != null) properties++;
        if (origin != null) properties++;
        if (offset != null) properties++;
        if (vrvBadge != null) properties++;
        if (size != null) properties++;
        if (selectorColor != null) properties++;
        if (backgroundGradient) properties++;
        // Display counts only when it is visible.
        if (display != null && display.isVisible()) properties++;
        if (vrvPlaceholder != null) properties++;
        return properties;
    }
}
