/*
 * Turns a VAST response into an Ad by following wrapper documents down to the inline one and then
 * filling an HTML template. load resets depth and calls parseVast. For a wrapper (one carrying
 * VASTAdTagURL or VASTAdTagURI), parseVast copies its tracking, click and verification URLs into
 * one VastAd, then downloads the tag URI and recurses. At the inline document it appends the
 * collected URLs as CDATA elements, and fillVast picks the first mp4 media file and serializes the
 * merged XML. applyMacros fetches the template and substitutes the XML and video URL; depth and
 * videoUrl are instance state shared by these calls.
 */
package com.belrivia.ad.loader;

import com.belrivia.ad.pojos.Ad;
import com.belrivia.ad.pojos.VastAd;
import com.belrivia.ad.pojos.VastAd.ClickThrough;
import com.belrivia.ad.pojos.VastAd.ClickTracking;
import com.belrivia.ad.pojos.VastAd.CompanionClickThrough;
import com.belrivia.ad.pojos.VastAd.CompanionClickTracking;
import com.belrivia.ad.pojos.VastAd.CustomClick;
import com.belrivia.ad.pojos.VastAd.FlashResource;
import com.belrivia.ad.pojos.VastAd.IconClickThrough;
import com.belrivia.ad.pojos.VastAd.IconClickTracking;
import com.belrivia.ad.pojos.VastAd.IconViewTracking;
import com.belrivia.ad.pojos.VastAd.Impression;
import com.belrivia.ad.pojos.VastAd.JavaScriptResource;
import com.belrivia.ad.pojos.VastAd.NotViewable;
import com.belrivia.ad.pojos.VastAd.Tracking;
import com.belrivia.ad.pojos.VastAd.ViewUndetermined;
import com.belrivia.ad.pojos.VastAd.Viewable;
import com.belrivia.ad.pojos.VastAd.ViewableImpression;
import com.belrivia.model.Session;
import com.belrivia.net.HttpClient2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class VastAdLoader implements AdLoader {

    private Session loader;
    private int retries;
    /**
     * Set by fillVast from the inline document and read by applyMacros, so it holds the media URL
     * of the last inline document parsed on this instance.
     */
    private String videoUrl;

    @Override
    public Ad load(String vast, String templateUrl) {
        Ad ad = null;
        try {
            // Reset so that each load starts a fresh wrapper chain; without it a second call would
            // inherit the previous chain's depth.
            depth = 1;
            // A null vast argument would mean "download url", so the first call passes the
            // response text and no URL.
            VastAd vastAd = parseVast(vast, null, null);
            // If parseVast returned null because the chain was too deep, this call dereferences it
            // and throws, so load returns null in that case too.
            String html = applyMacros(templateUrl, vastAd);
            ad = new Ad();
            ad.setHtml(html);
            // For VAST ads the creative tag records the template address rather than a creative
            // URL.
            ad.setCreativeTag(templateUrl);
            ad.setVast(vastAd);
        } catch (Exception e) {
        }
        // Still null when any step above threw, since the Ad is only created after the XML and
        // HTML are ready.
        return ad;
    }

    /**
     * Counts the documents parsed in the current chain: 1 for the response itself, plus one per
     * wrapper followed.
     */
    int depth = 1;
    /**
     * With depth starting at 1, documents at depths 1 to 5 are parsed; a sixth nested wrapper
     * makes parseVast return null.
     */
    final int maxDepth = 5;

    /**
     * Parses one VAST document, taken from the vast string or, when that is null, downloaded from
     * url. clone carries the URLs gathered from outer wrappers and is extended in place, so the
     * same VastAd object travels down the whole chain.
     */
    private VastAd parseVast(String vast, VastAd clone, String url) throws Exception {
        if (depth > maxDepth) {
            return null;
        }

        // Only the outermost call creates a VastAd; recursive calls keep adding to the wrapper's
        // object.
        VastAd vastAd = clone != null ? clone : new VastAd();
        DocumentBuilderFactory dbFac = DocumentBuilderFactory.newInstance();
        try {
            // Turning off external entities keeps the parser from loading outside resources named
            // in the document.
            dbFac.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // not every parser supports these features
        }
        DocumentBuilder docBuilder = dbFac.newDocumentBuilder();
        // The string is encoded with the platform default charset; downloads use an empty header
        // map.
        InputStream input = vast != null ? new ByteArrayInputStream(vast.getBytes()) : new HttpClient2().download(url, new HashMap<String, String>());
        InputSource inputSource = new InputSource(input);
        Document doc = docBuilder.parse(inputSource);
        // Merging adjacent text nodes lets readText see each run of plain text as a single node.
        doc.getDocumentElement().normalize();

        // The first name is checked before the second; the first matching element in document
        // order gives the next address.
        NodeList vastAdTag = doc.getElementsByTagName("VASTAdTagURL");
        if (vastAdTag.getLength() == 0) {
            vastAdTag = doc.getElementsByTagName("VASTAdTagURI");
        }

        if (vastAdTag.getLength() > 0) { //wrapper case
            Element adTagURIElement = (Element) vastAdTag.item(0);

            String adTagUri = adTagURIElement.getTextContent();
            if (adTagUri == null) {
                return null;
            }

            // getElementsByTagName searches the whole document, so matching elements nested
            // anywhere in the wrapper are collected, in document order.
            ArrayList<String> impressions = collectTexts("Impression", doc);
            for (String url1 : impressions) {
                vastAd.addImpression(url1);
            }

            NodeList trackingList = doc.getElementsByTagName("Tracking");
            for (int i = 0; i < trackingList.getLength(); i++) {
                Element tracking = (Element) trackingList.item(i);
                String url1 = readText(tracking);
                // getAttribute returns an empty string when the event attribute is absent, so such
                // trackings are stored with an empty event.
                String event = tracking.getAttribute("event");
                if ("" != url1) {
                    vastAd.addTracking(event, url1);
                }
            }

            ArrayList<String> clickTracking = collectTexts("ClickTracking", doc);
            for (String url1 : clickTracking) {
                vastAd.addClickTracking(url1);
            }

            ArrayList<String> clickThrough = collectTexts("ClickThrough", doc);
            for (String url1 : clickThrough) {
                vastAd.addClickThrough(url1);
            }
            ArrayList<String> customClick = collectTexts("CustomClick", doc);
            for (String url1 : customClick) {
                vastAd.addCustomClick(url1);
            }

            ArrayList<String> iconClickThrough = collectTexts("IconClickThrough", doc);
            for (String url1 : iconClickThrough) {
                vastAd.addIconClickThrough(url1);
            }
            ArrayList<String> iconClickTracking = collectTexts("IconClickTracking", doc);
            for (String url1 : iconClickTracking) {
                vastAd.addIconClickTracking(url1);
            }
            ArrayList<String> iconViewTracking = collectTexts("IconViewTracking", doc);
            for (String url1 : iconViewTracking) {
                vastAd.addIconViewTracking(url1);
            }

            ArrayList<String> companionClickThrough = collectTexts("CompanionClickThrough", doc);
            for (String url1 : companionClickThrough) {
                vastAd.addCompanionClickThrough(url1);
            }
            ArrayList<String> companionClickTracking = collectTexts("CompanionClickTracking", doc);
            for (String url1 : companionClickTracking) {
                vastAd.addCompanionClickTracking(url1);
            }
            // Matches only elements named exactly Viewable, not ViewableImpression.
            ArrayList<String> viewable = collectTexts("Viewable", doc);
            for (String url1 : viewable) {
                vastAd.addViewable(url1);
            }
            ArrayList<String> notViewable = collectTexts("NotViewable", doc);
            for (String url1 : notViewable) {
                vastAd.addNotViewable(url1);
            }
            ArrayList<String> viewUndetermined = collectTexts("ViewUndetermined", doc);
            for (String url1 : viewUndetermined) {
                vastAd.addViewUndetermined(url1);
            }
            ArrayList<String> javaScriptResource = collectTexts("JavaScriptResource", doc);
            for (String url1 : javaScriptResource) {
                vastAd.addJavaScriptResource(url1);
            }
            ArrayList<String> flashResource = collectTexts("FlashResource", doc);
            for (String url1 : flashResource) {
                vastAd.addFlashResource(url1);
            }

            // Collects the text of ViewableImpression elements themselves, separately from the
            // Viewable, NotViewable and ViewUndetermined children gathered above.
            ArrayList<String> viewableImpression = collectTexts("ViewableImpression", doc);
            for (String url1 : viewableImpression) {
                vastAd.addViewableImpression(url1);
            }

            // Incremented before recursing, so the depth check at the top of the next call sees
            // the deeper level.
            depth++;
            // Recursion passes no string, which makes the next call download adTagUri; its return
            // value, possibly null, replaces the accumulated object.
            vastAd = parseVast(null, vastAd, adTagUri);

        } else {
            //inline case
            for (Impression impression : vastAd.getImpressions()) {
                // Only wrapper-collected URLs are in vastAd here; the inline document's own URLs
                // stay in the XML and are never added to the lists.
                Element linearElement = doc.createElement("Impression");
                CDATASection adTagCDATA = doc.createCDATASection(impression.getUrl());
                linearElement.appendChild(adTagCDATA);
                // Each impression goes into the first InLine element; if the document has none, it
                // is silently dropped.
                NodeList inlineList = doc.getElementsByTagName("InLine");

                if (inlineList.getLength() > 0) {
                    Element inLineNode = (Element) inlineList.item(0);
                    inLineNode.appendChild(linearElement);
                }
            }

            // Tracking elements keep their event attribute and go into the first TrackingEvents
            // element found anywhere in the document.
            for (Tracking tracking : vastAd.getTrackings()) {
                Element linearElement = doc.createElement("Tracking");
                linearElement.setAttribute("event", tracking.getEvent());
                CDATASection adTagCDATA = doc.createCDATASection(tracking.getUrl());
                linearElement.appendChild(adTagCDATA);

                NodeList trackingEventsList = doc.getElementsByTagName("TrackingEvents");

                if (trackingEventsList.getLength() > 0) {
                    trackingEventsList.item(0).appendChild(linearElement);
                }
            }

            // Click trackings, click throughs and custom clicks all go into the first VideoClicks
            // element.
            for (ClickTracking clickTracking : vastAd.getClickTrackings()) {
                Element linearElement = doc.createElement("ClickTracking");
                CDATASection adTagCDATA = doc.createCDATASection(clickTracking.getUrl());
                linearElement.appendChild(adTagCDATA);

                NodeList videoClicksList = doc.getElementsByTagName("VideoClicks");

                if (videoClicksList.getLength() > 0) {
                    Element videoClicksNode = (Element) videoClicksList.item(0);
                    videoClicksNode.appendChild(linearElement);
                }
            }

            for (ClickThrough clickThrough : vastAd.getClickThroughs()) {
                Element linearElement = doc.createElement("ClickThrough");
                CDATASection adTagCDATA = doc.createCDATASection(clickThrough.getUrl());
                linearElement.appendChild(adTagCDATA);

                NodeList videoClicksList = doc.getElementsByTagName("VideoClicks");

                if (videoClicksList.getLength() > 0) {
                    Element videoClicksNode = (Element) videoClicksList.item(0);
                    videoClicksNode.appendChild(linearElement);
                }
            }
            for (CustomClick customClick : vastAd.getCustomClicks()) {
                Element linearElement = doc.createElement("CustomClick");
                CDATASection adTagCDATA = doc.createCDATASection(customClick.getUrl());
                linearElement.appendChild(adTagCDATA);

                NodeList videoClicksList = doc.getElementsByTagName("VideoClicks");

                if (videoClicksList.getLength() > 0) {
                    Element videoClicksNode = (Element) videoClicksList.item(0);
                    videoClicksNode.appendChild(linearElement);
                }
            }
            // Icon click URLs go into the first IconClicks element, while icon view trackings
            // below go directly under InLine.
            for (IconClickThrough iconClickThrough : vastAd.getIconClickThroughs()) {
                Element linearElement = doc.createElement("IconClickThrough");
                CDATASection adTagCDATA = doc.createCDATASection(iconClickThrough.getUrl());
                linearElement.appendChild(adTagCDATA);

                NodeList iconClicksList = doc.getElementsByTagName("IconClicks");

                if (iconClicksList.getLength() > 0) {
                    Element iconClcksNode = (Element) iconClicksList.item(0);
                    iconClcksNode.appendChild(linearElement);
                }
            }
            for (IconClickTracking iconClickTracking : vastAd.getIconClickTrackings()) {
                Element linearElement = doc.createElement("IconClickTracking");
                CDATASection adTagCDATA = doc.createCDATASection(iconClickTracking.getUrl());
                linearElement.appendChild(adTagCDATA);

                NodeList iconClicksList = doc.getElementsByTagName("IconClicks");

                if (iconClicksList.getLength() > 0) {
                    Element iconClcksNode = (Element) iconClicksList.item(0);
                    iconClcksNode.appendChild(linearElement);
                }
            }
            for (IconViewTracking iconViewTracking : vastAd.getIconViewTrackings()) {
                Element linearElement = doc.createElement("IconViewTracking");
                CDATASection adTagCDATA = doc.createCDATASection(iconViewTracking.getUrl());
                linearElement.appendChild(adTagCDATA);

                NodeList inlineList = doc.getElementsByTagName("InLine");
                if (inlineList.getLength() > 0) {
                    Element inLineListNode = (Element) inlineList.item(0);
                    inLineListNode.appendChild(linearElement);
                }
            }

            // Companion URLs go into the first Companion element only, even when the document has
            // several companions.
            for (CompanionClickThrough companionClickThrough : vastAd.getCompanionClickThroughs()) {
                Element linearElement = doc.createElement("CompanionClickThrough");
                CDATASection adTagCDATA = doc.createCDATASection(companionClickThrough.getUrl());
                linearElement.appendChild(adTagCDATA);

                NodeList videoClicksList = doc.getElementsByTagName("Companion");

                if (videoClicksList.getLength() > 0) {
                    Element videoClicksNode = (Element) videoClicksList.item(0);
                    videoClicksNode.appendChild(linearElement);
                }
            }

            for (CompanionClickTracking companionClickTracking : vastAd.getCompanionClickTrackings()) {
                Element linearElement = doc.createElement("CompanionClickTracking");
                CDATASection adTagCDATA = doc.createCDATASection(companionClickTracking.getUrl());
                linearElement.appendChild(adTagCDATA);

                NodeList videoClicksList = doc.getElementsByTagName("Companion");

                if (videoClicksList.getLength() > 0) {
                    Element videoClicksNode = (Element) videoClicksList.item(0);
                    videoClicksNode.appendChild(linearElement);
                }
            }
            // Runs before the ViewableImpression loop below, so these land in the document's
            // original first ViewableImpression, not in elements this method adds.
            for (Viewable viewable : vastAd.getViewables()) {
                Element linearElement = doc.createElement("Viewable");
                CDATASection adTagCDATA = doc.createCDATASection(viewable.getUrl());
                linearElement.appendChild(adTagCDATA);

                NodeList viewableImpressionList = doc.getElementsByTagName("ViewableImpression");

                if (viewableImpressionList.getLength() > 0) {
                    Element videoClicksNode = (Element) viewableImpressionList.item(0);
                    videoClicksNode.appendChild(linearElement);
                }
            }
            for (NotViewable notViewable : vastAd.getNotViewables()) {
                Element linearElement = doc.createElement("NotViewable");
                CDATASection adTagCDATA = doc.createCDATASection(notViewable.getUrl());
                linearElement.appendChild(adTagCDATA);

                NodeList viewableImpressionList = doc.getElementsByTagName("ViewableImpression");

                if (viewableImpressionList.getLength() > 0) {
                    Element videoClicksNode = (Element) viewableImpressionList.item(0);
                    videoClicksNode.appendChild(linearElement);
                }
            }
            for (ViewUndetermined viewUndetermined : vastAd.getViewUndetermined()) {
                Element linearElement = doc.createElement("ViewUndetermined");
                CDATASection adTagCDATA = doc.createCDATASection(viewUndetermined.getUrl());
                linearElement.appendChild(adTagCDATA);

                NodeList viewableImpressionList = doc.getElementsByTagName("ViewableImpression");

                if (viewableImpressionList.getLength() > 0) {
                    Element videoClicksNode = (Element) viewableImpressionList.item(0);
                    videoClicksNode.appendChild(linearElement);
                }
            }
            // JavaScript resources, Flash resources and viewable impressions all go into the first
            // Verification element.
            for (JavaScriptResource javascriptResource : vastAd.getJavaScriptResources()) {
                Element linearElement = doc.createElement("JavaScriptResource");
                CDATASection adTagCDATA = doc.createCDATASection(javascriptResource.getUrl());
                linearElement.appendChild(adTagCDATA);

                NodeList verificationsList = doc.getElementsByTagName("Verification");

                if (verificationsList.getLength() > 0) {
                    Element verificationNode = (Element) verificationsList.item(0);
                    verificationNode.appendChild(linearElement);
                }
            }
            for (FlashResource flashResource : vastAd.getFlashResources()) {
                Element linearElement = doc.createElement("FlashResource");
                CDATASection adTagCDATA = doc.createCDATASection(flashResource.getUrl());
                linearElement.appendChild(adTagCDATA);

                NodeList verificationsList = doc.getElementsByTagName("Verification");

                if (verificationsList.getLength() > 0) {
                    Element verificationNode = (Element) verificationsList.item(0);
                    verificationNode.appendChild(linearElement);
                }
            }
            for (ViewableImpression viewableImpression : vastAd.getViewableImpressions()) {
                Element linearElement = doc.createElement("ViewableImpression");
                CDATASection adTagCDATA = doc.createCDATASection(viewableImpression.getUrl());
                linearElement.appendChild(adTagCDATA);

                NodeList verificationsList = doc.getElementsByTagName("Verification");

                if (verificationsList.getLength() > 0) {
                    Element verificationNode = (Element) verificationsList.item(0);
                    verificationNode.appendChild(linearElement);
                }
            }

            // Called only once all collected URLs are merged, so the serialized XML includes them.
            fillVast(doc, vastAd);

        }
        // For a wrapper this is whatever the nested call returned; for the inline document it is
        // the filled clone.
        return vastAd;
    }

    /**
     * Returns the text of every element named key, skipping those with no non-blank text, in
     * document order; duplicates are kept.
     */
    private ArrayList<String> collectTexts(String key, Document doc) {
        ArrayList<String> collection = new ArrayList<String>();

        NodeList nodeList = doc.getElementsByTagName(key);
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element tag = (Element) nodeList.item(i);
            String text = readText(tag);
            if ("" != text) {
                collection.add(text);
            }
        }

        return collection;
    }

    /**
     * Returns the first non-blank character-data child of element, or an empty string when none
     * exists. CharacterData covers text, CDATA and comment nodes, so a non-blank comment counts
     * too, and the text is returned untrimmed.
     */
    public static String readText(Element element) {

        NodeList list = element.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {

            // Only direct children are checked; text inside nested elements is not reached.
            if (list.item(i) instanceof CharacterData) {

                CharacterData data = (CharacterData) list.item(i);
                String text = data.getData();
                if (text != null && text.trim().length() > 0) {
                    return data.getData();
                }
            }
        }

        return "";
    }


    /**
     * Validates the inline document and serializes it: a missing Duration, an unparseable first
     * Duration, or no mp4 MediaFile throws, which makes load return null. On success it sets
     * videoUrl and stores the single-line XML on vastAd.
     */
    public void fillVast(Document doc, VastAd vastAd) throws Exception {

        NodeList tagNodes = doc.getElementsByTagName("MediaFile");
        NodeList durationNodes = doc.getElementsByTagName("Duration");
        // Only the first Duration element in the document is read.
        if (durationNodes.item(0) == null) {
            throw new RuntimeException("no video duration!");
        }
        String duration = ((Element) durationNodes.item(0)).getTextContent();

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        // Throws ParseException unless the text begins with an HH:mm:ss form, which fails the
        // whole load.
        Date dateObj = dateFormat.parse(duration);

        long seconds = dateObj.getTime() / 1000;
        int durationInSeconds = (int) seconds % 60;
        ArrayList<String> mp4Links = new ArrayList<String>();

        for (
                int i = 0;
                i < tagNodes.getLength(); i++)

        {
            Element element = (Element) tagNodes.item(i);
            // Matches any type containing "mp4", such as video/mp4, regardless of case elsewhere
            // in the value.
            if (element.getAttribute("type").contains("mp4")) {
                // Control characters go first, then anything outside printable ASCII, since
                // \p{Print} is ASCII-only here. For example "\n  a.mp4 \n" becomes "  a.mp4 " and
                // then "a.mp4".
                String link = element.getTextContent().replaceAll("\\p{Cntrl}", "");
                link = link.replaceAll("[^\\p{Print}]", "");
                link = link.trim();
                mp4Links.add(link);
            }
        }

        if (mp4Links.size() == 0) {
            throw new RuntimeException("no video found!");
        }

        if (mp4Links.get(0) == null) {
            throw new RuntimeException("no video found!");
        }

        // The first mp4 media file in document order is chosen; others are ignored.
        videoUrl = mp4Links.get(0);
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "no");
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        // Dropping the declaration lets the XML be embedded inside the HTML template.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();

        transformer.transform(new DOMSource(doc), new StreamResult(out));

        // Removes every CR and LF, including any inside text or CDATA, giving a single-line
        // string.
        String xmlStr = out.getBuffer().toString().replaceAll("\n|\r", "");

        vastAd.setXml(xmlStr);

    }

    /**
     * Must run after parseVast, because it reads both the XML stored by fillVast and the videoUrl
     * field.
     */
    private String applyMacros(String templateUrl, VastAd vastAd) throws Exception {
        HttpClient2 httpClient = new HttpClient2();
        String html = httpClient.fetch(templateUrl);
        // The caret is escaped because it is a regex anchor; quoteReplacement stops $ or backslash
        // in the XML from being read as group references.
        html = html.replaceAll("(\\^#xml_doc#\\^)", Matcher.quoteReplacement(vastAd.getXml()));
        // zone and site macros are filled with the fixed words "zone" and "site".
        html = html.replaceAll("\\^#zone#\\^", "zone");
        html = html.replaceAll("\\^#site#\\^", "site");
        // videoUrl is the value from the latest fillVast call on this instance.
        html = html.replaceAll("\\^#video#\\^", Matcher.quoteReplacement(videoUrl));

        return html;
    }

}
