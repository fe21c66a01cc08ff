/*
 * Accumulates the tracking, click and verification URLs gathered from VAST wrapper documents, one
 * list per tag kind, together with the final merged XML. VastAdLoader calls the add methods while
 * walking wrappers, reads the lists back through the getters to append them to the inline
 * document, and stores the serialized result with setXml. Each URL is wrapped in a small inner
 * item type; Tracking also keeps its event name.
 */
package com.belrivia.ad.pojos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable so Ad can pass it through a Parcel with writeValue; every inner item
 * type is Serializable as well, which that requires.
 */
public class VastAd implements Serializable {
    /**
     * Stays null until VastAdLoader.fillVast serializes the inline document.
     */
    private String xml = null;
    /**
     * Each list keeps URLs in the order they were added, outer wrappers first, and keeps
     * duplicates.
     */
    private List<Impression> impressions;
    private List<Tracking> trackings;
    private List<VastAd.ClickTracking> clickTrackings;
    private List<VastAd.ClickThrough> clickThroughs;
    private List<VastAd.CustomClick> customClicks;
    private List<VastAd.IconClickThrough> iconClickThroughs;
    private List<VastAd.IconClickTracking> iconClickTrackings;
    private List<VastAd.IconViewTracking> iconViewTrackings;
    private List<VastAd.CompanionClickThrough> companionClickThroughs;
    private List<VastAd.CompanionClickTracking> companionClickTrackings;
    private List<VastAd.Viewable> viewables;
    private List<VastAd.NotViewable> notViewables;
    private List<VastAd.ViewUndetermined> viewUndetermined;
    private List<VastAd.JavaScriptResource> javaScriptResources;
    private List<VastAd.FlashResource> flashResources;
    private List<VastAd.ViewableImpression> viewableImpressions;

    /**
     * Every list starts empty, and no list field is reassigned afterwards, so the getters never
     * return null.
     */
    public VastAd() {
        this.impressions = new ArrayList();
        this.trackings = new ArrayList();
        this.clickTrackings = new ArrayList();
        this.clickThroughs = new ArrayList();
        this.customClicks = new ArrayList();
        this.iconClickThroughs = new ArrayList();
        this.iconClickTrackings = new ArrayList();
        this.iconViewTrackings = new ArrayList();
        this.companionClickThroughs = new ArrayList();
        this.companionClickTrackings = new ArrayList();
        this.viewables = new ArrayList();
        this.notViewables = new ArrayList();
        this.viewUndetermined = new ArrayList();
        this.javaScriptResources = new ArrayList();
        this.flashResources = new ArrayList();
        this.viewableImpressions = new ArrayList();
    }

    /**
     * Stores the event name alongside the URL; the loader passes an empty string when the element
     * has no event attribute.
     */
    public void addTracking(String event, String url) {
        this.trackings.add(new Tracking(event, url));
    }

    /**
     * Getters return the live list rather than a copy, so changes made by callers show up in this
     * object.
     */
    public List<VastAd.ClickTracking> getClickTrackings() {
        return this.clickTrackings;
    }

    public void addClickTracking(String url) {
        this.clickTrackings.add(new VastAd.ClickTracking(url));
    }

    public void addCustomClick(String url) {
        this.customClicks.add(new VastAd.CustomClick(url));
    }

    /**
     * Impression URLs are later appended under the inline document's first InLine element.
     */
    public void addImpression(String url) {
        this.impressions.add(new VastAd.Impression(url));
    }

    public void addCompanionClickThrough(String url) {
        this.companionClickThroughs.add(new VastAd.CompanionClickThrough(url));
    }

    public List<VastAd.IconClickThrough> getIconClickThroughs() {
        return this.iconClickThroughs;
    }

    public List<VastAd.IconClickTracking> getIconClickTrackings() {
        return this.iconClickTrackings;
    }

    public void addIconClickThrough(String url) {
        this.iconClickThroughs.add(new VastAd.IconClickThrough(url));
    }

    /**
     * Read by VastAdLoader when merging wrapper impressions into the inline document.
     */
    public List<VastAd.Impression> getImpressions() {
        return this.impressions;
    }

    public void addIconViewTracking(String url) {
        this.iconViewTrackings.add(new VastAd.IconViewTracking(url));
    }

    /**
     * The URLs in this list are appended under the first ViewableImpression element.
     */
    public List<VastAd.NotViewable> getNotViewables() {
        return this.notViewables;
    }

    /**
     * Each entry becomes a Tracking element whose event attribute comes from getEvent.
     */
    public List<VastAd.Tracking> getTrackings() {
        return this.trackings;
    }

    /**
     * Named without the usual plural, unlike the other getters.
     */
    public List<VastAd.ViewUndetermined> getViewUndetermined() {
        return this.viewUndetermined;
    }

    public List<VastAd.ViewableImpression> getViewableImpressions() {
        return this.viewableImpressions;
    }

    public List<VastAd.Viewable> getViewables() {
        return this.viewables;
    }

    /**
     * Single-line XML without declaration, ready to be substituted into the HTML template.
     */
    public String getXml() {
        return this.xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    /**
     * Click throughs share the first VideoClicks container with click trackings and custom clicks.
     */
    public List<VastAd.ClickThrough> getClickThroughs() {
        return this.clickThroughs;
    }

    public void addClickThrough(String url) {
        this.clickThroughs.add(new VastAd.ClickThrough(url));
    }

    /**
     * Appended under the first Companion element of the inline document.
     */
    public List<VastAd.CompanionClickThrough> getCompanionClickThroughs() {
        return this.companionClickThroughs;
    }

    public List<VastAd.CompanionClickTracking> getCompanionClickTrackings() {
        return this.companionClickTrackings;
    }

    public List<VastAd.CustomClick> getCustomClicks() {
        return this.customClicks;
    }

    /**
     * Flash resources, like JavaScript resources and viewable impressions, go into the first
     * Verification element.
     */
    public List<VastAd.FlashResource> getFlashResources() {
        return this.flashResources;
    }

    public void addCompanionClickTracking(String url) {
        this.companionClickTrackings.add(new VastAd.CompanionClickTracking(url));
    }

    public void addFlashResource(String url) {
        this.flashResources.add(new VastAd.FlashResource(url));
    }

    /**
     * Appended directly under InLine, not under IconClicks like the other icon URLs.
     */
    public List<VastAd.IconViewTracking> getIconViewTrackings() {
        return this.iconViewTrackings;
    }

    public void addIconClickTracking(String url) {
        this.iconClickTrackings.add(new VastAd.IconClickTracking(url));
    }

    public List<VastAd.JavaScriptResource> getJavaScriptResources() {
        return this.javaScriptResources;
    }

    public void addJavaScriptResource(String url) {
        this.javaScriptResources.add(new VastAd.JavaScriptResource(url));
    }

    public void addNotViewable(String url) {
        this.notViewables.add(new VastAd.NotViewable(url));
    }

    public void addViewUndetermined(String url) {
        this.viewUndetermined.add(new VastAd.ViewUndetermined(url));
    }

    public void addViewableImpression(String url) {
        this.viewableImpressions.add(new VastAd.ViewableImpression(url));
    }

    /**
     * Holds only text from elements named exactly Viewable.
     */
    public void addViewable(String url) {
        this.viewables.add(new VastAd.Viewable(url));
    }

    /**
     * Wraps one URL. Being a non-static inner class, each item holds a reference to its enclosing
     * VastAd, so serializing an item alone also serializes that VastAd.
     */
    public class ViewableImpression implements Serializable {
        private String url;

        public ViewableImpression(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }
    }

    /**
     * Same single-URL shape as ViewableImpression.
     */
    public class FlashResource implements Serializable {
        private String url;

        public FlashResource(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }
    }

    public class JavaScriptResource implements Serializable {
        private String url;

        public JavaScriptResource(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }
    }

    public class ViewUndetermined implements Serializable {
        private String url;

        public ViewUndetermined(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }
    }

    /**
     * Unlike the first three item types, this and the later ones also allow replacing the URL
     * after creation.
     */
    public class NotViewable implements Serializable {
        private String url;

        public NotViewable(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

        /**
         * Changes only this item; the list keeps the same object, so the new URL is seen by later
         * readers.
         */
        public void setUrl(String url) {
            this.url = url;
        }
    }

    public class Viewable implements Serializable {
        private String url;

        public Viewable(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public class CompanionClickTracking implements Serializable {
        private String url;

        public CompanionClickTracking(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public class CompanionClickThrough implements Serializable {
        private String url;

        public CompanionClickThrough(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public class IconViewTracking implements Serializable {
        private String url;

        public IconViewTracking(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public class IconClickTracking implements Serializable {
        private String url;

        public IconClickTracking(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public class IconClickThrough implements Serializable {
        private String url;

        public IconClickThrough(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public class CustomClick implements Serializable {
        private String url;

        public CustomClick(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public class ClickThrough implements Serializable {
        private String url;

        public ClickThrough(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public class ClickTracking implements Serializable {
        private String url;

        public ClickTracking(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * The only item type with two fields: the VAST event name and the URL to call for it.
     */
    public class Tracking implements Serializable {
        private String event;
        private String url;

        public Tracking(String event, String url) {
            this.event = event;
            this.url = url;
        }

        /**
         * May be an empty string when the source element had no event attribute.
         */
        public String getEvent() {
            return this.event;
        }

        public void setEvent(String event) {
            this.event = event;
        }

        public String getUrl() {
            return this.url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Wraps one impression URL taken from a wrapper document.
     */
    public class Impression implements Serializable {
        private String url;

        public Impression(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
