package com.garrotor.advert.vast;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses String typed AdVerifications xmls and collects Moat verification values
 */

class VerificationParser {

    /**
     * verificationUrls is filled across calls and nothing in this class clears it, so results from
     * earlier parses stay in it.
     */
    private boolean hasPartnerIds = false;
    private String verificationUrl;
    private String vendor;
    private String paramName;
    private String paramValue;
    private XmlPullParserFactory parserFactory;
    private List<String> verificationUrls = new ArrayList<>();


    /**
     * Constructor
     * @param vendor verification vendor to look for
     * @param keys query parameter name and expected value in the form "name/value"
     * @throws XmlPullParserException
     */

    VerificationParser(@NonNull String vendor, @NonNull String keys) throws XmlPullParserException {

        this.vendor = vendor;

        parserFactory = XmlPullParserFactory.newInstance();

        if (!TextUtils.isEmpty(keys)) {

            // keys is split on "/": "pid/42" gives paramName "pid" and paramValue "42". Tokens
            // past the second are ignored.
            String[] tokens = keys.split("/");

            if (tokens.length >= 1 ) {
                paramName = tokens[0];
            }
            if (tokens.length >= 2 ) {
                paramValue = tokens[1];
            }

            // Partner matching is on only when both parts are non-empty. "pid/" leaves paramValue
            // null and "/42" leaves paramName empty, so both turn it off.
            if (!TextUtils.isEmpty(paramName) && !TextUtils.isEmpty(paramValue)) {
                hasPartnerIds = true;
            }
        }
    }

    /**
     * Getter for verification urls
     */

    @NonNull
    List<String> getVerificationUrls() {
        // Returns the internal list itself, not a copy.
        return verificationUrls;
    }


    /**
     * Collects verification values from the list of String typed AdVerifications xmls
     * with a set of predefined verification keys
     */

    @NonNull
    List<String> collectVerifications(@NonNull List<String> adVerifications, @NonNull List<String> keys) {

        // Same behaviour as extractVerifications; both delegate to parseAdVerifications.
        return parseAdVerifications(adVerifications, keys);
    }


    /**
     * Method iterates through the List of xmls in form of String and passes each AdVerifications
     * element to parseVerificationNodes
     */

    @NonNull
    private List<String> parseAdVerifications(@NonNull List<String> adVerifications, @NonNull List<String> keys) {
        List<String> verifications = new ArrayList<String>();

        for (String ad : adVerifications) {
            XmlPullParser parser = null;

            try {
                // Each string gets its own parser, so a malformed entry does not disturb the
                // others.
                parser = parserFactory.newPullParser();
                parser.setInput(new StringReader(ad));
                // The root element must be the first event. A string with any other root is
                // skipped whole.
                parser.next();

                if( "AdVerifications".equals(parser.getName())) {
                    // A string's values are added only after it parses fully, so an exception
                    // drops that string's values but keeps those from earlier strings.
                    verifications.addAll(parseVerificationNodes(parser, keys));
                } else {
                    skipElement(parser);
                }
            }
            catch (XmlPullParserException |IOException e) {
                e.printStackTrace();
            }
        }

        return verifications;
    }


    /**
     * Method walks through the Verification nodes and collects Moat values of those from the configured vendor
     */

    private List<String> parseVerificationNodes(
            XmlPullParser parser,
            List<String> keys) throws XmlPullParserException, IOException {
        List<String> moatVerifications = new ArrayList<>();

        // The event type is checked before next(), so the parser never advances past END_DOCUMENT.
        // The loop ends at the AdVerifications end tag because the branches below consume each
        // child element whole.
        while (!(parser.getEventType() == XmlPullParser.END_DOCUMENT || parser.next() == XmlPullParser.END_TAG)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if ("Verification".equals(name)) {
                // Vendor matching ignores case, and a Verification with no vendor attribute never
                // matches.
                if( vendor.equalsIgnoreCase(parser.getAttributeValue(null, "vendor"))) {
                    moatVerifications.addAll(parseVerification(parser, keys));
                } else {
                    skipElement(parser);
                }
            } else {
                skipElement(parser);
            }
        }

        return moatVerifications;
    }

    /**
     * Collects verification values from the list of String typed AdVerifications xmls
     * with a set of predefined verification keys
     */

    @NonNull
    List<String> extractVerifications(@NonNull List<String> adVerifications, @NonNull List<String> keys) {

        return parseAdVerifications(adVerifications, keys);
    }

    /**
     * Method parses Verification section of adverifications and looks for specified data
     */

    @NonNull
    @VisibleForTesting
    List<String> parseVerification(
            XmlPullParser parser,
            List<String> keys) throws XmlPullParserException, IOException {

        List<String> moatVerifications = new ArrayList<>();

        while (!(parser.getEventType() == XmlPullParser.END_DOCUMENT || parser.next() == XmlPullParser.END_TAG)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if ("ViewableImpression".equals(name)) {
                // The id attribute must be read now; after readText the parser is no longer on
                // this start tag.
                String id = parser.getAttributeValue(null, "id");
                String verificationUrl = readText(parser);

                // getQueryParam never returns null, so equals can be called on its result. Without
                // configured partner ids this is always false.
                boolean partnerMatched = hasPartnerIds && getQueryParam(paramName, verificationUrl).equals(paramValue);

                // This reads the local verificationUrl read above.
                if ( !partnerMatched && !TextUtils.isEmpty(verificationUrl))  {
                    verificationUrls.add(verificationUrl);
                } else {
                    // Each key is looked up in the id attribute. A value found under several keys
                    // is kept once, in key order.
                    for (String key : keys) {
                        String moatValue = id == null ? null : findMoatValue(key, id);
                        if (!TextUtils.isEmpty(moatValue)) {
                            if( !moatVerifications.contains(moatValue)) {
                                moatVerifications.add(moatValue);
                            }
                        }
                    }
                }
            } else {
                skipElement(parser);
            }
        }



        return moatVerifications;
    }

    /**
     * Method retrieves content of queried parameter name, or an empty string
     */

    @NonNull
    @VisibleForTesting
    String getQueryParam(String name, String url) {
        Uri uri = Uri.parse(url);

        String value = uri.getQueryParameter(name);

        // A missing parameter (null from getQueryParameter) and an empty one both become "".
        return TextUtils.isEmpty(value) ? "" : value;
    }

    /**
     * Method retrieves the next text token from XmlPullParser
     */

    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";

        // Only an immediate text token counts. An empty element yields "" with the parser already
        // on its end tag; otherwise nextTag moves to the closing tag.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText().trim();
            parser.nextTag();
        }

        return result;
    }

    /**
     * Method fully skips the current element including its children
     */

    private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must be called on a start tag. It returns with the parser on the matching end tag.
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
     * Retrieves the value of the given key from a [MOAT] separated key=value string
     */

    @Nullable
    @VisibleForTesting
    String findMoatValue(@NonNull String key, @NonNull String keyValue) {
        String value = null;
        // "[MOAT]" is escaped because split takes a regex. For "a=1[MOAT]b=2" and key "b" the
        // result is "2".
        String tokens[] = keyValue.split("\\[MOAT\\]");

        for (String token : tokens) {
            if (token.contains(key)) {
                String pair[] = token.split("=");
                // contains is only a pre-filter: the token must split into exactly the key and one
                // value, so "b=2=3" and "bb=2" do not match. The first matching token wins, and
                // null is returned when none matches.
                if (pair[0].equals(key) && pair.length == 2) {
                    value = pair[1];
                    break;
                }
            }
        }

        return value;
    }
}
