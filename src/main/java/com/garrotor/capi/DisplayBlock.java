/*
 * Models one menu entry as a node in a tree of blocks. A block is filled either from an "outline"
 * XML element or from any other KeyValueSource through loadFromAttributes. For XML, the attributes
 * are read through a parser-backed adapter and nested "outline" elements become children. A filled
 * block can be written to ContentValues for storage, flattened into a Parcel and rebuilt through
 * CREATOR, or shallow-copied without its children. While parseFromXml builds the tree, it hands
 * each live_streaming element it meets, at any depth, to the one ApiResponse passed down the
 * recursion. Children live in a lazily created list that callers only ever see as a read-only
 * view.
 */
package com.garrotor.capi;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A {@link DisplayBlock} represent an item in the menu. Content types, sections, alerts, and
 * other items can all be listed as a {@link DisplayBlock}.
 */
public class DisplayBlock implements Parcelable, Cloneable {

    /**
     * A block whose type equals this value is reported as "Editorial" by getContentKind.
     */
    public static final String LOCAL_NEWS_MODULE_KEY = "localNewsModule";

	public static final String LAST_CONTENT_REQUEST_KEY = "lastContentRequest";

	public static final String INLINE_ADUNIT_KEY = "inlineAdunit";

	public static final int TYPE_CODE_ONE = 8951;

	public static final int TYPE_CODE_TWO = 8952;

	public static final int TYPE_CODE_THREE = 8953;

	public static final int TYPE_CODE_FOUR = 8954;

	public static String LOCALE_KEY = "locale";

	private static final String NAME_KEY = "name";

	private static final String PARENT_DB_ID_KEY = "parentDbId";

	private static final String AD_CATEGORY_ID_KEY = "adCategoryId";

	private static final String TYPE_KEY = "type";

	private static final String ICON_STYLE_KEY = "iconStyle";

	private static final String ICON_URL_KEY = "iconUrl";

	private static final String DISPLAY_DEFAULT_KEY = "displayDefault";

	private static final String XML_URL_KEY = "xmlUrl";

	private static final String PARTNER_MODULE_ID_KEY = "partnerModuleId";

	private static final String HEADLINE_KEY = "headline";

	private static final String BADGE_TEXT_KEY = "badgeText";

	private static final String HIGHLIGHT_POSITION_KEY = "highlightPosition";

	private static final String IMAGE_URL_KEY = "imageUrl";

	private static final String TITLE_KEY = "title";

	private static final String BREAKING_KEY = "breaking";

	private static final String FEATURED_KEY = "featured";

	private static final String SPONSORED_KEY = "sponsored";

    private static final String SUMMARY_COUNT_KEY = "summaryCount";

    private static final String BLOCK_TEXT_COLOR_KEY = "blockTextColor";

    private static final String BLOCK_BG_COLOR_KEY = "blockBgColor";

	private String name;

    private String type;

    /**
     * Read from the "id" attribute, which defaults to -1 when absent; parseFromXml copies this
     * value into each nested block's parentDbId after parsing it.
     */
    private int id;

    /**
     * Zero means no parent: loadFromAttributes defaults to 0, and toContentValues then leaves the
     * parent column out.
     */
    private int parentDbId;

    private String iconStyle;

    private int adCategoryId;

    /**
     * Starts at -1, the same default loadFromAttributes uses when the key is missing.
     */
    private int displayOrder = -1;

    private String iconUrl;

    private boolean displayDefault;

    private String xmlUrl;

    private int partnerModuleId;

    private boolean headline;

    private boolean inlineAdunit;

    private int highlightPosition;

    private String imageUrl;

    private String title;

    private String badgeText;

    private boolean breaking;

    /**
     * When non-null, this overrides the kind that getContentKind derives from type.
     */
    private String contentType;

    private boolean featured;

    private boolean sponsored;

    /**
     * Starts at -1, matching the loadFromAttributes default for a missing key.
     */
    private int summaryCount = -1;

    /**
     * Stored in "#" form when it comes through loadFromAttributes, because normalizeColor rewrites
     * a "0x" prefix.
     */
    private String blockTextColor;

    private String blockBgColor;

	/**
	 * Child items of this display block are stored in this list
	 */
	private List<DisplayBlock> children;

	/**
	 * Element name that parseFromXml hands to LiveStreamingItem instead of treating it as a child
	 * block.
	 */
	private static final String LIVE_STREAMING_KEY = "live_streaming";

    /**
     * Container that can be used to pass information between the activities.
     */
    public static final Parcelable.Creator<DisplayBlock> CREATOR = new Parcelable.Creator<DisplayBlock>() {

    	@Override
		public DisplayBlock createFromParcel(Parcel in) {
			return new DisplayBlock(in);
		}

		@Override
		public DisplayBlock[] newArray(int size) {
			return new DisplayBlock[size];
		}

    };

    /**
     * Gets the unique identifier of this item.
     *
     * @return ID
     */
    public int getId() {
        return id;
    }

    /**
     * Gets the user-viewable name of this menu item.
     *
     * @return  Name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the type of this menu item.
     *
     * @return Type of this menu item
     */
    public String getType() {
        return type;
    }

    /**
     * Describes the content type (for example, Editorial, Video, Photo) for this display object. This property is
     * related to content types only.
     *
     * @return Content type
     */
    public String getContentKind() {

        // An explicit contentType wins. Otherwise the kind comes from type: "savedVideos" gives
        // "Video", and "curatedArtwork" gives "Photo".
        if (contentType != null) {
            return contentType;
        }

        // A null type becomes "", which matches no branch below, so the result is null just as for
        // an unknown type.
        String type = getType() == null ? "" : getType();

        if ("contentModule".equals(type) ||
        	"apNewsModule".equals(type) ||
            "alertsModule".equals(type) ||
            LOCAL_NEWS_MODULE_KEY.equals(type) ||
            "savedNewsModule".equals(type)) {

            return "Editorial";
        } else if ("photoGalleryModule".equals(type) ||
                   "savedPhotos".equals(type)) {

            return "Photo";
        } else if ("videoGalleryModule".equals(type) ||
                   "savedVideos".equals(type)) {

            return "Video";
        } else if ("ratedNewsModule".equals(type) ||
                   "mostSharedModule".equals(type) ||
                   "multiSourceModule".equals(type)) {

            return "Synthetic";
        } else if ("curatedArtwork".equals(type)) {
            return "Photo";
        } else {
            return null;
        }
    }

    /**
     * Gets a list of the child elements in this display block.
     *
     * @return List of the child elements in this display block
     */
    public List<DisplayBlock> getChildren() {

        // Callers get a read-only view, so children change only through addChild and insertChild.
        // A null or empty list yields the shared empty list.
        return children == null || children.isEmpty() ?
                Collections.<DisplayBlock>emptyList() : Collections.unmodifiableList(children);
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public int getHighlightPosition() {
        return highlightPosition;
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
    }

    public void setDisplayDefault(boolean displayDefault) {
        this.displayDefault = displayDefault;
    }

    public void setBlockTextColor(String blockTextColor) {
        this.blockTextColor = blockTextColor;
    }

    public void setInlineAdunit(boolean inlineAdunit) {
        this.inlineAdunit = inlineAdunit;
    }

    public void setPartnerModuleId(int partnerModuleId) {
        this.partnerModuleId = partnerModuleId;
    }

    public void setSummaryCount(int summaryCount) {
        this.summaryCount = summaryCount;
    }

    public void setAdCategoryId(int adCategoryId) {
        this.adCategoryId = adCategoryId;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setHighlightPosition(int highlightPosition) {
        this.highlightPosition = highlightPosition;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIconStyle(String iconStyle) {
        this.iconStyle = iconStyle;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setXmlUrl(String xmlUrl) {
        this.xmlUrl = xmlUrl;
    }

    public String getIconStyle() {
        return iconStyle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getParentDbId() {
        return parentDbId;
    }

    public int getPartnerModuleId() {
        return partnerModuleId;
    }

    public int getSummaryCount() {
        return summaryCount;
    }

    public String getTitle() {
        return title;
    }

    public String getXmlUrl() {
        return xmlUrl;
    }

    public boolean isBreaking() {
        return breaking;
    }

    public boolean isDisplayDefault() {
        return displayDefault;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isHeadline() {
        return headline;
    }

    public boolean isInlineAdunit() {
        return inlineAdunit;
    }

    public boolean isSponsored() {
        return sponsored;
    }

    public int getAdCategoryId() {
        return adCategoryId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return getName();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format: the Parcel constructor must read the same
        // fields, with the same types, in the same order. A field added here must be added at the
        // matching position there. Each boolean travels as one byte, 1 or 0.
        dest.writeString(name);
        dest.writeString(type);
        dest.writeInt(id);
        dest.writeInt(parentDbId);
        dest.writeString(iconStyle);
        dest.writeInt(adCategoryId);
        dest.writeInt(displayOrder);
        dest.writeString(iconUrl);
        dest.writeByte(displayDefault ? (byte) 1 : (byte) 0);
        dest.writeString(xmlUrl);
        dest.writeInt(partnerModuleId);
        dest.writeByte(headline ? (byte) 1 : (byte) 0);
        dest.writeByte(inlineAdunit ? (byte) 1 : (byte) 0);
        dest.writeInt(highlightPosition);
        dest.writeString(imageUrl);
        dest.writeString(title);
        dest.writeString(badgeText);
        dest.writeByte(breaking ? (byte) 1 : (byte) 0);
        dest.writeString(contentType);
        dest.writeInt(summaryCount);
        dest.writeString(blockTextColor);
        dest.writeString(blockBgColor);
        dest.writeByte(featured ? (byte) 1 : (byte) 0);
        dest.writeByte(sponsored ? (byte) 1 : (byte) 0);
        // writeList writes each child through its own writeToParcel, so the whole subtree is
        // flattened recursively.
        dest.writeList(children);
    }

    /**
     * Leaves displayOrder and summaryCount at -1, other fields at Java defaults and children null
     * until a loader or the setters run.
     */
    public DisplayBlock() {
    }

	private DisplayBlock(Parcel in) {
        name = in.readString();
        type = in.readString();
        id = in.readInt();
        parentDbId = in.readInt();
        iconStyle = in.readString();
        adCategoryId = in.readInt();
        displayOrder = in.readInt();
        iconUrl = in.readString();
        displayDefault = in.readByte() != 0;
        xmlUrl = in.readString();
        partnerModuleId = in.readInt();
        headline = in.readByte() != 0;
        inlineAdunit = in.readByte() != 0;
        highlightPosition = in.readInt();
        imageUrl = in.readString();
        title = in.readString();
        badgeText = in.readString();
        breaking = in.readByte() != 0;
        contentType = in.readString();
        summaryCount = in.readInt();
        blockTextColor = in.readString();
        blockBgColor = in.readString();
        featured = in.readByte() != 0;
        sponsored = in.readByte() != 0;
        // A list is created even when the parcel held no children, whereas a constructed block
        // keeps null until addChild; getChildren treats both alike.
        children = new ArrayList<DisplayBlock>();
        // This class's loader is needed so that nested DisplayBlock entries can be rebuilt through
        // CREATOR.
        in.readList(children, DisplayBlock.class.getClassLoader());
    }

	/**
	 * Returns null for null and returns values starting with "#" unchanged. A "0x" prefix becomes
	 * "#", so "0xFF0000" gives "#FF0000". Any other form throws IllegalArgumentException, which
	 * propagates out of loadFromAttributes.
	 */
	private String normalizeColor(String color) {
		if (color == null) {
			return null;
		}

		if (color.startsWith("#")) {
			return color;
		} else if (color.startsWith("0x")) {
			return "#" + color.substring(2);
		} else {
			throw new IllegalArgumentException("Unsupported color format:" + color);
		}
	}

    public void setBlockBgColor(String blockBgColor) {
        this.blockBgColor = blockBgColor;
    }

    public void setBreaking(boolean breaking) {
        this.breaking = breaking;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public void setHeadline(boolean headline) {
        this.headline = headline;
    }

    public String getBadgeText() {
        return badgeText;
    }

    public String getBlockBgColor() {
        return blockBgColor;
    }

    public String getBlockTextColor() {
        return blockTextColor;
    }

    /**
     * Writes only this block's own fields. Children are not included, so storing a tree means
     * calling this once per block.
     */
    void toContentValues(ContentValues contentValues) {

        // The id column is always written, but parentDbId only when non-zero, so a top-level block
        // has no parent column at all.
        contentValues.put("id", id);

        if (parentDbId != 0) {
            contentValues.put(PARENT_DB_ID_KEY, parentDbId);
        }

        contentValues.put(NAME_KEY, name);
        contentValues.put(AD_CATEGORY_ID_KEY, adCategoryId);
        contentValues.put(TYPE_KEY, type);
        contentValues.put(DISPLAY_DEFAULT_KEY, displayDefault);
        contentValues.put(ICON_STYLE_KEY, iconStyle);
        contentValues.put(ICON_URL_KEY, iconUrl);
        contentValues.put("displayOrder", displayOrder);
        contentValues.put(XML_URL_KEY, xmlUrl);
        contentValues.put(PARTNER_MODULE_ID_KEY, partnerModuleId);
        contentValues.put(INLINE_ADUNIT_KEY, inlineAdunit);
        contentValues.put(HIGHLIGHT_POSITION_KEY, highlightPosition);
        contentValues.put(IMAGE_URL_KEY, imageUrl);
        contentValues.put(TITLE_KEY, title);
        contentValues.put(BADGE_TEXT_KEY, badgeText);
        contentValues.put(HEADLINE_KEY, headline);
        contentValues.put(BREAKING_KEY, breaking);
        contentValues.put(FEATURED_KEY, featured);
        contentValues.put(SPONSORED_KEY, sponsored);
        contentValues.put("contentType", contentType);
        contentValues.put(SUMMARY_COUNT_KEY, summaryCount);
        contentValues.put(BLOCK_BG_COLOR_KEY, blockBgColor);
        contentValues.put(BLOCK_TEXT_COLOR_KEY, blockTextColor);
    }

	/**
	 * Returns a copy of this object without children.
	 *
	 * <br/><b>Note</b>that changing the copy's children list won't influence this object and vice versa
	 * @return a sibling object without children
	 */
	public DisplayBlock copyWithoutChildren() {
		try {
			// Object.clone copies every field shallowly, including the children reference. The
			// list is replaced next so the two blocks never share child lists.
			DisplayBlock clone = (DisplayBlock) super.clone();
			clone.children = new ArrayList<DisplayBlock>();
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(); // should never happen
		}
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setParentDbId(int dbId) {
        this.parentDbId = dbId;
    }

    /**
     * Reads the same field as getParentDbId; setParentId and setParentDbId likewise write one
     * field.
     */
    public int getParentId() {
        return parentDbId;
    }

    public void setParentId(int id) {
        parentDbId = id;
    }

    /**
     * Gives the same result as getContentKind, including null for an unknown type.
     */
    public String getCategory() {
        return getContentKind();
    }

    /**
     * The title shown for the block, when it has one; null otherwise.
     */
    public String getDisplayName() {
        return title;
    }

    /**
     * Reads the same flag as isInlineAdunit.
     */
    public boolean isInlineFragmentEnabled() {
        return inlineAdunit;
    }

    /**
     * Writes iconStyle, the same field as setIconStyle.
     */
    public void setIcon(String icon) {
        iconStyle = icon;
    }

    /**
     * Writes displayOrder, the same field as setDisplayOrder.
     */
    public void setPosition(int position) {
        displayOrder = position;
    }

    /**
     * Stores into contentType, so a non-null description overrides the kind that getContentKind
     * derives from type.
     */
    public void setDescription(String description) {
        contentType = description;
    }

    /**
     * Stores into highlightPosition, the same field as setHighlightPosition.
     */
    public void setLayoutType(int layoutType) {
        highlightPosition = layoutType;
    }

	public void setSponsored(boolean sponsored) {
        this.sponsored = sponsored;
    }

    /**
     * Loads property values from the supplied settings object.
     * @param settings the settings object to read values from.
     */
    void loadFromAttributes(KeyValueSource settings) {
        // Every field is overwritten, and absent keys take the defaults given here, so calling
        // this on a filled block resets any value the source lacks.
        name = settings.getString(NAME_KEY, null);
        id = settings.getInt("id", -1);
        parentDbId = settings.getInt(PARENT_DB_ID_KEY, 0);
        adCategoryId = settings.getInt(AD_CATEGORY_ID_KEY, 999);
        type = settings.getString(TYPE_KEY, null);
		contentType = settings.getString("contentType", null);
        iconStyle = settings.getString(ICON_STYLE_KEY, null);
        iconUrl = settings.getString(ICON_URL_KEY, null);
        displayOrder = settings.getInt("displayOrder", -1);
        displayDefault = settings.getBoolean(DISPLAY_DEFAULT_KEY, false);
        xmlUrl = settings.getString(XML_URL_KEY, null);
        // Absent partnerModuleId and highlightPosition become -1 here, while a block built only
        // through the constructor keeps 0 for both.
        partnerModuleId = settings.getInt(PARTNER_MODULE_ID_KEY, -1);
        headline = settings.getBoolean(HEADLINE_KEY, false);
        inlineAdunit = settings.getBoolean(INLINE_ADUNIT_KEY, false);
        highlightPosition = settings.getInt(HIGHLIGHT_POSITION_KEY, -1);
        imageUrl = settings.getString(IMAGE_URL_KEY, null);
        title = settings.getString(TITLE_KEY, null);
        badgeText = settings.getString(BADGE_TEXT_KEY, null);
        breaking = settings.getBoolean(BREAKING_KEY, false);
        featured = settings.getBoolean(FEATURED_KEY, false);
        sponsored = settings.getBoolean(SPONSORED_KEY, false);
        summaryCount = settings.getInt(SUMMARY_COUNT_KEY, -1);
        // Colors are normalized last. A value in neither supported form, such as "red", throws
        // here, after all the fields above have already taken their new values.
        blockBgColor = normalizeColor(settings.getString(BLOCK_BG_COLOR_KEY, null));
        blockTextColor = normalizeColor(settings.getString(BLOCK_TEXT_COLOR_KEY, null));
    }

	/**
	 * Restores property values from supplied XML stream.
	 * @param parser XML parser
	 * @param result object where to store items from {@link #LIVE_STREAMING_KEY live streaming section}
	 */
	void parseFromXml(XmlPullParser parser, ApiResponse result) throws XmlPullParserException, IOException {

		// The parser must sit on an outline start tag, or require throws XmlPullParserException.
		parser.require(XmlPullParser.START_TAG, null, "outline");

		// Attributes must be read now, because parser.next() below moves off this start tag and
		// its attributes become unreadable.
		loadFromAttributes(new XmlAttributeReader(parser));

		int eventType;

		// Each pass consumes one event, and the labeled break lets the inner switch leave the
		// loop. A nested call returns positioned on its own end tag, so the next call to next()
		// here moves past it.
		parser_loop:while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.END_TAG:
					// Returns on this block's closing tag. The caller's loop then advances from
					// that position.
					break parser_loop;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("outline")) {
						DisplayBlock nestedBlock = new DisplayBlock();
						// The recursion parses the child's whole subtree before the child is
						// attached.
						nestedBlock.parseFromXml(parser, result);
						// The parent link is set after parsing, so it replaces any parentDbId
						// attribute the child carried. If this block had no id attribute, its
						// children get -1.
						nestedBlock.setParentDbId(getId());
						addChild(nestedBlock);
					} else if (parser.getName().equals(LIVE_STREAMING_KEY)) {
						LiveStreamingItem liveStreamingItem = new LiveStreamingItem();
						liveStreamingItem.parseFromXml(parser);
						// Every live_streaming element found in this block's subtree is passed to
						// the same result object.
						result.setLiveStreamingItem(liveStreamingItem);
					} else {
						// any other element ends parsing
						break parser_loop;
					}
					break;
				case XmlPullParser.TEXT:
					// ignore whitespace
					break;
				default:
					break parser_loop;
			}
		}

	}

	public void addChild(DisplayBlock displayBlock) {
        if (children == null) {
            // Created on first use with room for five entries; a block that never gets a child
            // keeps null.
            children = new ArrayList<DisplayBlock>(5);
        }

        children.add(displayBlock);
    }

	/**
	 * Inserts nested sub-item at specified index.
	 * @param index insert index
	 * @param subItem child item to insert
	 * @throws IndexOutOfBoundsException
	 */
	public void insertChild(int index, DisplayBlock subItem) throws IndexOutOfBoundsException {
	    // With no list yet, the index is ignored and the item becomes the only child. Otherwise
	    // ArrayList.add throws IndexOutOfBoundsException for an index below 0 or above the size.
	    if (children == null) {
	        children = new ArrayList<DisplayBlock>(5);
	        children.add(subItem);
	    } else {
	        children.add(index, subItem);
	    }
	}

	/**
	 * Adapts the current start tag's attributes to the key-value interface that loadFromAttributes
	 * reads. It works only while the parser is still on that tag.
	 */
	private static class XmlAttributeReader extends SettingsBase {

	    private XmlPullParser parser;

	    public XmlAttributeReader(XmlPullParser parser) {
	        this.parser = parser;
	    }

        @Override
        public String getString(String key, String defaultValue) {

            // A null namespace means the attribute is matched by name only.
            String value = parser.getAttributeValue(null, key);

            // Decode HTML in the name
            if ("name".equals(key) && value != null) {
                // Html.fromHtml decodes entities and drops markup, e.g. "A &amp; B" becomes "A &
                // B". Only the name key is decoded this way.
                value = Html.fromHtml(value).toString();
            }

            // A missing attribute falls back to the caller's default, so getString("title", null)
            // on a tag without a title gives null.
            return value == null ? defaultValue : value;
        }

    }

}
