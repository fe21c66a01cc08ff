/*
 * Turns a VAST XML stream into a VastDocument whose ad list has one entry per Ad element, built by
 * recursive descent over a pull parser. parseVast hands each Ad to parseAd, which dispatches to
 * parseInline or parseWrapper, and these descend through parseCreatives, parseLinear and the leaf
 * readers. Each loop calls next() until it reaches the end tag of the element it was entered on,
 * and unknown children go to skipElement so the nesting stays balanced. Optional lists of required
 * names are copied per ad and struck off as content turns up; what remains decides whether the ad
 * is enabled.
 */
package com.garrotor.advert.vast;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.garrotor.advert.AdLog;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The required-name lists are read here but never modified, because parseAd works on copies, so
 * one instance can parse several documents in turn, each with a fresh pull parser.
 */
public class VastParser {

    /**
     * Created once in the constructor; parse asks it for a new pull parser on each call.
     */
    private XmlPullParserFactory parserFactory;

    /**
     * inLineRequired and wrapperRequired hold the element names, or tracking event names, that an
     * InLine or a Wrapper ad must contain to be enabled; null switches the check off for that ad
     * type.
     */
    private List<String> inLineRequired;
    private List<String> wrapperRequired;

    /**
     * Reached only through the two-argument constructor, which calls it first so the factory
     * exists before the lists are set.
     */
    private VastParser() throws XmlPullParserException {
        parserFactory = XmlPullParserFactory.newInstance();
    }

    /**
     * Entered on an Ad start tag, so the id attribute must be read before the first next(). If
     * both InLine and Wrapper appear, the later one replaces element and requiredCopy. If neither
     * appears the method returns null, and parseVast stores that null. Example: with
     * inLineRequired [AdTitle, Impression], an InLine without Impression leaves the copy as
     * [Impression], so the ad is disabled and the leftover name is logged.
     */
    private VastElement parseAd(XmlPullParser parser) throws XmlPullParserException, IOException {
        String id = parser.getAttributeValue(null, "id");

        VastElement element = null;
        List<String> requiredCopy = null;

        // Children consume their own end tags, so the first END_TAG seen here closes the Ad
        // itself.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "InLine":
                    if (inLineRequired != null) {
                        // A fresh copy per ad keeps the template intact for the next Ad and the
                        // next document.
                        requiredCopy = new ArrayList<>(inLineRequired);
                    } else {
                        requiredCopy = null;
                    }
                    element = parseInline(parser, requiredCopy);
                    break;
                case "Wrapper":
                    if (wrapperRequired != null) {
                        requiredCopy = new ArrayList<>(wrapperRequired);
                    } else {
                        requiredCopy = null;
                    }
                    element = parseWrapper(parser, requiredCopy);
                    break;
                default:
                    skipElement(parser);
                    break;
            }
        }

        if (element != null) {
            element.setId(id);
            // A null list means no check, so the ad is enabled; otherwise every required name must
            // have been struck.
            element.setEnabled(requiredCopy == null || requiredCopy.isEmpty());

            if (requiredCopy != null && !requiredCopy.isEmpty()) {
                AdLog.logError("VastParser, required elements missing: " + Arrays.toString(requiredCopy.toArray()));
            }
        }

        return element;
    }

    /**
     * Entered on a MediaFiles start tag and yields one MediaFile per MediaFile child. Missing or
     * non-numeric bitrate, width and height become -1. scalable defaults to true only when it is
     * absent, and an absent maintainAspectRatio reads as false because Boolean.parseBoolean(null)
     * is false.
     */
    private List<MediaFile> parseMediaFiles(XmlPullParser parser, @Nullable List<String> requiredCopy)
            throws XmlPullParserException, IOException {
        List<MediaFile> list = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("MediaFile")) {
                MediaFile mediaFile = new MediaFile();
                mediaFile.setId(parser.getAttributeValue(null, "id"));
                mediaFile.setDelivery(VastParsers.DeliveryParser.parseDelivery(parser.getAttributeValue(null, "delivery")));
                mediaFile.setMimeType(parser.getAttributeValue(null, "type"));
                mediaFile.setMaxBitrate(parseIntSafe(parser.getAttributeValue(null, "bitrate")));
                mediaFile.setWidth(parseIntSafe(parser.getAttributeValue(null, "width")));
                mediaFile.setHeight(parseIntSafe(parser.getAttributeValue(null, "height")));
                mediaFile.setScalable(parseBooleanOr(parser.getAttributeValue(null, "scalable"), true));
                mediaFile.setApiFramework(parser.getAttributeValue(null, "apiFramework"));
                mediaFile.setMaintainAspectRatio(Boolean.parseBoolean(parser.getAttributeValue(null, "maintainAspectRatio")));
                // readText leaves the parser on this MediaFile's end tag, so the next loop turn
                // moves on to the following sibling.
                mediaFile.setUrl(readText(parser));
                list.add(mediaFile);
            } else {
                skipElement(parser);
            }
        }

        // Only the child name MediaFile is struck, and only when at least one file was read.
        if (!list.isEmpty()) {
            removeFromRequired("MediaFile", requiredCopy);
        }

        return list;
    }

    /**
     * Appends to the list it is given, so several Extensions blocks in one ad accumulate into a
     * single list.
     */
    private List<String> parseExtensions(XmlPullParser parser, @Nullable List<String> extensions) throws XmlPullParserException, IOException {
        if (extensions == null) {
            extensions = new ArrayList<>();
        }
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("Extension".equals(parser.getName())) {
                extensions.add(readExtension(parser));
            } else {
                skipElement(parser);
            }
        }

        return extensions;
    }

    /**
     * Called just after an Extension start tag; rebuilds the children as markup text. depth starts
     * at 1 for that tag, whose own end tag is consumed but not written. Example: <Extension><A
     * x="1">t</A></Extension> yields <A x="1" >t</A>, where the space before > comes from the
     * attribute loop.
     */
    private String readExtension(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder sb = new StringBuilder();

        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    if (depth > 0) {
                        sb.append("</" + parser.getName() + ">");
                    }
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    StringBuilder attributes = new StringBuilder();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        attributes.append(parser.getAttributeName(i) + "=\"" + parser.getAttributeValue(i) + "\" ");
                    }
                    sb.append("<" + parser.getName() + " " + attributes.toString() + ">");
                    break;
                default:
                    sb.append(parser.getText());
            }
        }

        return sb.toString();
    }

    /**
     * Decodes the stream as UTF-8 and returns null when the root element is not VAST; parser and
     * IO errors propagate to the caller.
     */
    public VastDocument parse(InputStream is) throws XmlPullParserException, IOException {
        XmlPullParser parser = parserFactory.newPullParser();
        parser.setInput(is, "UTF-8");

        return parseVast(parser);
    }

    /**
     * Either list may be null to skip the required check for that ad type; the lists are kept by
     * reference and copied only when an ad is parsed.
     */
    VastParser(@Nullable List<String> inLineRequired, @Nullable List<String> wrapperRequired) throws XmlPullParserException {
        this();
        this.inLineRequired = inLineRequired;
        this.wrapperRequired = wrapperRequired;
    }

    /**
     * Only one next() is made before the name check, so the VAST start tag must be the first event
     * reported after the document start, or the result is null.
     */
    private VastDocument parseVast(XmlPullParser parser) throws XmlPullParserException, IOException {

        List<VastElement> ads = new ArrayList<>();
        VastDocument doc = null;
        parser.next();
        if ("VAST".equals(parser.getName())) {
            doc = new VastDocument();
            doc.setVersion(VastParsers.VersionParser.parseVersion(parser.getAttributeValue(null, "version")));
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("Ad")) {
                    ads.add(parseAd(parser));
                } else {
                    skipElement(parser);
                }
            }
        }
        if (doc != null) {
            doc.setAds(ads);
        }
        return doc;
    }

    /**
     * Called on a start tag. When text follows, it is trimmed and nextTag moves onto the end tag.
     * For an empty element, next() already lands on the end tag and "" is returned.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText().trim();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Same walk as parseInline, but for Wrapper children. text is reset on each turn so that only
     * a text element read in that turn can strike its own name at the bottom of the loop.
     */
    private VastElement parseWrapper(XmlPullParser parser, @Nullable List<String> requiredCopy) throws XmlPullParserException, IOException {

        String text;
        VastWrapper builder = new VastWrapper();

        while (parser.next() != XmlPullParser.END_TAG) {
            text = null;
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "AdSystem":
                    // The assignment inside the argument records the text, so a non-empty AdSystem
                    // is struck below like the other text elements.
                    builder.setAdSystem(new KeyValuePair(parser.getAttributeValue(null, "version"), text = readText(parser)));
                    break;
                case "VASTAdTagURI":
                    text = readText(parser);
                    builder.setAdTagUrl(text);
                    break;
                case "Error":
                    text = readText(parser);
                    builder.setErrorUrl(text);
                    break;
                case "Impression":
                    builder.addImpression(new BaseUriId(parser.getAttributeValue(null, "id"), readText(parser)));
                    if (builder.getImpressionUrls() != null && !builder.getImpressionUrls().isEmpty()) {
                        removeFromRequired(name, requiredCopy);
                    }
                    break;
                case "Creatives":
                    // The existing list is passed in so a second Creatives block appends to the
                    // first; the required copy is passed down so that Linear-level names can be
                    // struck too.
                    builder.setCreatives(parseCreatives(parser, builder.getCreatives(), requiredCopy));
                    // Here Creatives is struck only when at least one creative was collected.
                    if (builder.getCreatives() != null && !builder.getCreatives().isEmpty()) {
                        removeFromRequired(name, requiredCopy);
                    }
                    break;
                case "Extensions":
                    builder.setExtensions(parseExtensions(parser, builder.getExtensions()));
                    break;
                default:
                    skipElement(parser);
            }
            if (!TextUtils.isEmpty(text)) {
                removeFromRequired(name, requiredCopy);
            }

        }

        return builder;
    }

    /**
     * Walks the InLine children, filling an InlineAd and striking required names. Text elements
     * are struck when their trimmed text is non-empty, Impression once the ad reports a non-empty
     * impression list, and container elements by the checks in their own branches.
     */
    private VastElement parseInline(XmlPullParser parser, @Nullable List<String> requiredCopy)
            throws XmlPullParserException, IOException {

        String text;
        VastElement inLine = new InlineAd();

        while (parser.next() != XmlPullParser.END_TAG) {
            text = null;
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "AdSystem":
                    inLine.setAdSystem(new KeyValuePair(parser.getAttributeValue(null, "version"), text = readText(parser)));
                    break;
                case "AdTitle":
                    text = readText(parser);
                    inLine.setAdTitle(text);
                    break;
                case "Description":
                    text = readText(parser);
                    inLine.setDescription(text);
                    break;
                case "Survey":
                    text = readText(parser);
                    inLine.setSurvey(text);
                    break;
                case "Error":
                    text = readText(parser);
                    inLine.setErrorUrl(text);
                    break;
                case "Impression":
                    inLine.addImpression(new BaseUriId(parser.getAttributeValue(null, "id"), readText(parser)));
                    if (inLine.getImpressionUrls() != null && !inLine.getImpressionUrls().isEmpty()) {
                        removeFromRequired(name, requiredCopy);
                    }
                    break;
                case "Creatives":
                    inLine.setCreatives(parseCreatives(parser, inLine.getCreatives(), requiredCopy));
                    // Unlike the wrapper branch, Creatives is struck even for an empty block, and
                    // the separate name Creative is struck once at least one creative exists.
                    if (inLine.getCreatives() != null) {
                        removeFromRequired(name, requiredCopy);
                        if (!inLine.getCreatives().isEmpty()) {
                            removeFromRequired("Creative", requiredCopy);
                        }
                    }
                    break;
                case "Extensions":
                    inLine.setExtensions(parseExtensions(parser, inLine.getExtensions()));
                    break;
                default:
                    skipElement(parser);
            }
            if (!TextUtils.isEmpty(text)) {
                removeFromRequired(name, requiredCopy);
            }
        }

        return inLine;
    }

    /**
     * The event attribute, not the tag name, is struck from the required list, so a required list
     * can name individual tracking events. A missing event attribute gives null, which
     * removeFromRequired ignores.
     */
    private List<Tracking> parseTrackings(XmlPullParser parser, @Nullable List<Tracking> trackings, @Nullable List<String> requiredCopy)
            throws XmlPullParserException, IOException {
        if (trackings == null) {
            trackings = new ArrayList<>();
        }
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("Tracking".equals(parser.getName())) {
                String event = parser.getAttributeValue(null, "event");
                trackings.add(new Tracking(event, readText(parser)));
                removeFromRequired(event, requiredCopy);
            } else {
                skipElement(parser);
            }
        }

        return trackings;
    }

    /**
     * Must start on a start tag, or it throws IllegalStateException. depth counts nested start and
     * end tags, and the method returns on the matching end tag, so the caller's next() moves to
     * the sibling.
     */
    private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }

        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * ClickThrough, ClickTracking and CustomClick each add one VideoClick and strike their own tag
     * name; any other child is skipped.
     */
    private List<VideoClick> parseVideoClicks(XmlPullParser parser, List<VideoClick> videoClicks, @Nullable List<String> requiredCopy)
            throws XmlPullParserException, IOException {
        if (videoClicks == null) {
            videoClicks = new ArrayList<>();
        }
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "ClickThrough":
                case "ClickTracking":
                case "CustomClick":
                    videoClicks.add(new VideoClick(parser.getAttributeValue(null, "id"),
                            readText(parser), VastParsers.ClickTypeParser.parseClickType(parser.getName())));
                    removeFromRequired(name, requiredCopy);
                    break;
                default:
                    skipElement(parser);
            }
        }

        return videoClicks;
    }

    /**
     * Integer.parseInt throws NumberFormatException on null as well as on bad text, so an absent
     * attribute, "abc" and " 5" with its leading space all give -1.
     */
    private int parseIntSafe(String value) {
        int result;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            result = -1;
        }

        return result;
    }

    /**
     * Works on three lists: the ad's requiredCopy, a snapshot of it taken on entry, and a fresh
     * copy of that snapshot for each Creative, from which its Linear strikes names. Example: the
     * ad list is [Creatives, Duration, MediaFile], the first creative has only Duration and the
     * second has both. The first leaves [Creatives, MediaFile], which is written back, and the
     * second creative's fuller result is discarded.
     */
    private List<AdCreativeHolder> parseCreatives(XmlPullParser parser, List<AdCreativeHolder> creatives, @Nullable List<String> requiredCopy)
            throws XmlPullParserException, IOException {

        if (creatives == null) {
            creatives = new ArrayList<>();
        }
        List<String> requiredCopyCreative = null;
        if (requiredCopy != null) {
            requiredCopyCreative = new ArrayList<>(requiredCopy);
        }
        List<String> requiredForCreative = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Creative")) {
                if (requiredCopyCreative != null) {
                    // With no required list this stays null, and parseLinear then strikes nothing.
                    requiredForCreative = new ArrayList<>(requiredCopyCreative);
                }

                AdCreativeHolder creative = new AdCreativeHolder();
                // AdID and id are separate, case-sensitive attributes.
                creative.setAdId(parser.getAttributeValue(null, "AdID"));
                creative.setId(parser.getAttributeValue(null, "id"));

                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    name = parser.getName();
                    switch (name) {
                        case "Linear":
                            // The creative's existing Linear is passed in, so a second Linear in
                            // the same Creative updates the same object instead of adding another.
                            creative.setLinear(parseLinear(parser, creative.getLinear(), requiredForCreative));
                            break;
                        default:
                            skipElement(parser);
                            break;
                    }
                }

                creatives.add(creative);
                // the first creative decides which required elements are still missing
                if (requiredCopy != null && creatives.size() == 1) {
                    // This happens only when the list was empty on entry; creatives kept from an
                    // earlier Creatives block prevent it. requiredForCreative is non-null here because
                    // requiredCopy is.
                    requiredCopy.clear();
                    requiredCopy.addAll(requiredForCreative);
                }
            } else {
                skipElement(parser);
            }
        }

        return creatives;
    }

    /**
     * Parses HH:mm:ss, or HH:mm:ss.SSS when the value has a dot, in UTC, so Date.getTime() is the
     * time since midnight in milliseconds: "00:01:30.500" gives 90500. SimpleDateFormat is lenient
     * by default, so "00:00:90" rolls over to 90000. Null, empty or unparseable text gives 0.
     */
    @VisibleForTesting
    long parseDuration(@Nullable String value) {

        if (TextUtils.isEmpty(value))
            return 0L;

        SimpleDateFormat sdf = new SimpleDateFormat(value.contains(".") ? "HH:mm:ss.SSS" : "HH:mm:ss",
                Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date date = sdf.parse(value);
            return date.getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    /**
     * Fills a Linear, or reuses the one passed in, from the Linear children. Duration and
     * AdParameters are struck by their non-empty text, VideoClicks and TrackingEvents once their
     * lists exist, and MediaFile by parseMediaFiles.
     */
    private Linear parseLinear(XmlPullParser parser, Linear linear, @Nullable List<String> requiredCopy)
            throws XmlPullParserException, IOException {

        if (linear == null) {
            linear = new Linear();
        }

        // Read before the first next(), while the parser is still on the Linear start tag. For an
        // absent attribute, parseSkipOffset returns null and that null is passed to the setter.
        linear.setSkipOffset(parseSkipOffset(parser.getAttributeValue(null, "skipoffset")));

        String text;

        while (parser.next() != XmlPullParser.END_TAG) {
            text = null;
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "Duration":
                    text = readText(parser);
                    linear.setDuration(parseDuration(text));
                    break;
                case "AdParameters":
                    text = readText(parser);
                    linear.setAdParameters(text);
                    break;
                case "VideoClicks":
                    linear.setVideoClicks(parseVideoClicks(parser, linear.getVideoClicks(), requiredCopy));
                    if (linear.getVideoClicks() != null) {
                        removeFromRequired(name, requiredCopy);
                    }
                    break;
                case "MediaFiles":
                    // Unlike the other list branches, no existing list is passed, so a later
                    // MediaFiles block replaces the earlier files.
                    linear.setMediaFiles(parseMediaFiles(parser, requiredCopy));
                    break;
                case "TrackingEvents":
                    linear.setTrackingEvents(parseTrackings(parser, linear.getTrackingEvents(), requiredCopy));
                    // TrackingEvents is struck even when the block is empty, and the name Tracking
                    // is struck as well once any event exists.
                    if (linear.getTrackingEvents() != null) {
                        removeFromRequired(name, requiredCopy);
                        if (!linear.getTrackingEvents().isEmpty()) {
                            removeFromRequired("Tracking", requiredCopy);
                        }
                    }
                    break;
                default:
                    skipElement(parser);
            }
            if (!TextUtils.isEmpty(text)) {
                removeFromRequired(name, requiredCopy);
            }
        }

        return linear;
    }

    /**
     * Null or empty gives null. A value containing % becomes a percentage: "25%" gives 25, and a
     * non-numeric one gives -1. Anything else goes through parseDuration, so "00:00:05" gives 5000
     * milliseconds.
     */
    @VisibleForTesting
    SkipOffset parseSkipOffset(String value) {
        SkipOffset skipOffset = null;

        if (!TextUtils.isEmpty(value)) {

            skipOffset = new SkipOffset();

            if (value.contains("%")) {
                skipOffset.setPercentOffset(parseIntSafe(value.trim().replace("%", "")));
            } else {
                skipOffset.setTimeOffsetMillis(parseDuration(value));
            }
        }

        return skipOffset;
    }

    /**
     * Only null or empty falls back to the default. Any other value is false unless it is "true"
     * in any letter case, so "yes" gives false.
     */
    private boolean parseBooleanOr(@Nullable String value, boolean defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : Boolean.parseBoolean(value);
    }

    /**
     * List.remove drops only the first match, so a name listed twice needs two matches to clear.
     * Null or empty names and null or empty lists are ignored.
     */
    private void removeFromRequired(@Nullable String name, @Nullable List<String> requiredList) {
        if (!TextUtils.isEmpty(name) && requiredList != null && !requiredList.isEmpty()) {
            requiredList.remove(name);
        }
    }
}
