package com.garrotor.capi;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A data structure that represents a news item.
 */
public class ContentItem implements Parcelable, Cloneable
{
	private static final String adCategoryIdKey = "adCategoryId";
	private static final String externalIdKey = "externalId";
    private static final String encodedKey = "encoded";
    private static final String creatorKey = "creator";
    private static final String titleKey = "title";
    private static final String linkKey = "link";
    private static final String categoryKey = "category";
    private static final String ratingCountKey = "ratingCount";
    private static final String ratingKey = "rating";
	private static final String partnerModuleIdKey = "partnerModuleId";
	private static final String partnerModuleNameKey = "partnerModuleName";
	private static final String sourceNameKey = "sourceName";
	private static final String sourceSiteUrlKey = "sourceSiteUrl";
	private static final String sourceImageUrlKey = "sourceImageUrl";
	private static final String displayOrderKey = "displayOrder";
	private static final String displayBlockIdKey = "displayBlockId";
	private static final String pageNumKey = "pageNum";

	/**
	 * Retrieves the publication date of this news item.
	 */
	public Date getPubDate() {
		return pubDate;
	}

	/**
	 * Retrieves the rating of this news item.
	 */
	public double getRating() {
		return rating;
	}

	/**
	 * Retrieves the number of ratings associated with this item.
	 */
	public int getRatingCount() {
		return ratingCount;
	}

	/**
	 * Retrieves the URL of the image for the source of this news item.
	 * @see #getSourceName()
	 */
	public String getSourceImageUrl() {
		return sourceImageUrl;
	}

	/**
	 * Retrieves the name of the source of this news item.
	 * @see #getSourceImageUrl()
	 */
	public String getSourceName() {
		return sourceName;
	}

	/**
	 * Retrieves the URL of the source's website from this news item.
	 */
	public String getSourceSiteUrl() {
		return sourceSiteUrl;
	}

	/**
	 * Retrieves the title of this news item.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Gets a value which indicates whether this item is a gallery item.
	 */
	public boolean isGallery() {
		return gallery;
	}

	/**
	 * Gets a value which indicates whether this item is marked for premium templates.
	 */
	public boolean isPremium() {
		return premium;
	}

	/**
	 * Gets a value which indicates whether this item is featured.
	 */
	public boolean isFeatured() {
		return featured;
	}

	/**
	 * Gets a value which indicates whether this item is marked for sponsored templates.
	 */
	public boolean isSponsored() {
		return sponsored;
	}

	/**
	 * Get an indication of whether this item is marked as enabled or not.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Gets a value which indicates whether this item is a web item.
	 */
	public boolean isWeb() {
		return web;
	}

	private boolean enabled;
	private double rating;
	private int ratingCount;
	private String title;
	private String sourceName;
	private String sourceSiteUrl;
	private String sourceImageUrl;
	private String category;
	private List<CategoryKeyword> categories;
	private Date pubDate;
	private String creator;
	private String encoded;
	private String plainText;
	private String externalId;
	private int adCategoryId;
	private boolean sponsored;
	private boolean featured;
	private boolean premium;
	private boolean gallery;
	private boolean web;
	private int partnerModuleId;
	private String partnerModuleName;
	
	private String guid;
	private String link;
	private int displayOrder;
	private int pageNum;
	private int sortOrder;
	private int displayBlockId;
	private List<MediaItem> mediaItems;
	private JsObject annotations;

	/**
	 * Order matters. toPlainText resets annotations and reloads them from scripts in the encoded
	 * HTML, and updateFlags reads plainText, mediaItems and annotations, so it must run last. A
	 * missing pubDate becomes the current time, and a missing encoded value becomes "", so
	 * plainText is never null here.
	 */
	void loadFrom(KeyValueSource source) {
		title = source.getString(titleKey, null);
		link = source.getString(linkKey, null);
		setCategory(source.getString(categoryKey, null));
		pubDate = source.getDate("pubDate", new Date());
		creator = source.getString(creatorKey, null);
		encoded = source.getString(encodedKey, "");
		plainText = toPlainText(encoded);
		externalId = source.getString(externalIdKey, null);
		ratingCount = source.getInt(ratingCountKey, 0);
		rating = source.getFloat(ratingKey, 0);
		adCategoryId = source.getInt(adCategoryIdKey, 0);
		guid = source.getString("guid", null);
		partnerModuleId = source.getInt(partnerModuleIdKey, 0);
		partnerModuleName = source.getString(partnerModuleNameKey, null);
		sourceName = source.getString(sourceNameKey, null);
		sourceSiteUrl = source.getString(sourceSiteUrlKey, null);
		sourceImageUrl = source.getString(sourceImageUrlKey, null);
		// A missing display order or display block ID loads as -1.
		displayOrder = source.getInt(displayOrderKey, -1);
		displayBlockId = source.getInt(displayBlockIdKey, -1);
		pageNum = source.getInt(pageNumKey, 0);

		updateFlags();
	}

	/**
	 * Sets the category for this item.
	 */
	public void setCategory(String value) {
		category = value;
		parseCategories(category);
	}

	/**
	 * Sets the creator of this item.
	 */
	public void setCreator(String value) {
		creator = value;
	}
	
	/**
	 * Retrieves the ad category ID.
	 */
	public int getAdCategoryId() {
		return adCategoryId;
	}
	
	/**
	 * Sets the GUID for the item.
	 */
	public void setGuid(String value) {
		guid = value;
	}	
	
	/**
	 * Retrieves the encoded content of this item.
	 */
	public String getEncoded() {
		return encoded;
	}

	/**
	 * Retrieves the category of this item.
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * Retrieves the categories assigned to this item.
	 */
	public List<CategoryKeyword> getCategories() {
		return categories;
	}

	/**
	 * Retrieves who the creator of this item is.
	 */
	public String getCreator() {
		return creator;
	}
	
	/**
	 * Sets the source site url.
	 */
	public void setSourceSiteUrl(String value) {
		sourceSiteUrl = value;
	}
	
	/**
	 * Retrieves the display order of this item.
	 */
	public int getDisplayOrder() {
		return displayOrder;
	}
	
	/**
	 * Retrieves the external ID.
	 */
	public String getExternalId() {
		return externalId;
	}	
	
	/**
	 * Retrieves the GUID for the item.
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * Retrieves the logical sort order of this item.
	 */
	public int getSortOrder() {
		return sortOrder;
	}

	/**
	 * Retrieves the URL of this item.
	 */
	public String getLink() {
		return link;
	}
	
	/**
	 * Returns the list of media contents that accompany the news article.
	 */
	public List<MediaItem> getMediaItems() {
		return mediaItems;
	}	
	
	public int getPageNum() {
		return pageNum;
	}

	public int getPartnerModuleId() {
		return partnerModuleId;
	}

	public String getPartnerModuleName() {
		return partnerModuleName;
	}

	/**
	 * Retrieves a plain text representation of the {@link #getEncoded()} property.
	 */
	public String getPlainText() {
		return plainText;
	}

	/**
	 * Recomputes sponsored, premium, gallery and web from scratch; featured and enabled are left
	 * as they are. mediaItems must not be null. Media present with blank plain text gives gallery.
	 */
	private void updateFlags() {
		sponsored = premium = gallery = web = false;

		if (mediaItems.size() > 0) {
			if (plainText == null || plainText.trim().length() == 0)
				gallery = true;
		}

		if (annotations == null)
			return;

		for (Object item : annotations.getValues()) {
			if (!(item instanceof JsParam))
				continue;

			JsParam param = (JsParam)item;
			if (param.getName().equals("contentdisplay")) {
				// Whitespace around commas is dropped. For example, "vervetemplatesponsored ,
				// vervetemplateweb" sets sponsored and web. Unknown tags are ignored.
				String tags[] = param.getValue().split("\\s*,\\s*");

				for (String tag: tags) {
					if (tag.equals("vervetemplatesponsored"))
						sponsored = true;
					else if (tag.equals("vervetemplatepremium"))
						premium = true;
					else if (tag.equals("vervetemplategallery"))
						gallery = true;
					else if (tag.equals("vervetemplateweb"))
						web = true;
				}
			}
		}
	}

	/**
	 * Default constructor.
	 */
	public ContentItem() {
		// Lists start empty rather than null because parseCategories and updateFlags use them
		// without null checks.
		categories = new ArrayList<CategoryKeyword>(0);
		mediaItems = new ArrayList<MediaItem>(0);
		displayOrder = -1;
		sortOrder = -1;
		featured = false;
		sponsored = false;
		premium = false;
		gallery = false;
		web = false;
	}

	/**
	 * A null or empty value, or one made only of commas, keeps the existing list; any other value
	 * replaces it. Empty entries are skipped, so "News, Sports,,Local" gives News, Sports and
	 * Local.
	 */
	private void parseCategories(String value) {
		if (TextUtils.isEmpty(value))
			return;

		String values[] = value.split("\\s*,\\s*");
		if (values.length <= 0)
			return;

		categories.clear();
		for (String temp: values) {				
			if (TextUtils.isEmpty(temp))
				continue;

			categories.add(new CategoryKeyword(temp));
		}
	}

	/**
	 * Clears annotations first so earlier ones don't survive an empty or script-free body;
	 * stripScripts sets them again when it finds scripts. Closed style and script blocks are
	 * removed before Html.fromHtml, so their contents don't reach the text.
	 */
	private String toPlainText(String html) {
		annotations = null;
		if (TextUtils.isEmpty(html))
			return "";

		html = stripStyles(html);
		html = stripScripts(html);
		return removeSpecialChars(Html.fromHtml(html).toString()).trim();
	}

    /**
     * Removes each closed script block and collects it, tags included, for loadAnnotations. 7 and
     * 9 are the lengths of "<script" and "</script>". For example, "a<script>x</script>b" returns
     * "ab" with one collected block. With an unclosed script the input is returned unchanged, but
     * blocks closed before it still load annotations.
     */
    private String stripScripts(String src) {
    	List <String> strs = new ArrayList<String>();

    	StringBuilder sb = new StringBuilder();
        int pos = 0;
        int i = src.indexOf("<script");
        while (i >= 0) {
        	sb.append(src.substring(pos, i));
        	pos = src.indexOf("</script>",i + 7);
        	if (pos < 0) {
        		if (strs.size() > 0)
        			loadAnnotations(strs);

        		return src;
        	}
        	
        	strs.add(src.substring(i, pos + 9));
        	pos += 9;	//	skip it.
        	i = src.indexOf("<script",pos);
        }

        sb.append(src.substring(pos,src.length()));

        if (strs.size() > 0)
        	loadAnnotations(strs);

        return sb.toString();        
    }

    /**
     * Same scan for style blocks, where 6 and 8 are the lengths of "<style" and "</style>". An
     * unclosed block returns the input unchanged, with nothing removed.
     */
    private String stripStyles(String src) {
    	StringBuilder sb = new StringBuilder();
        int i = src.indexOf("<style");
        int pos = 0;
        while (i >= 0) {
        	sb.append(src.substring(pos,i));
        	pos = src.indexOf("</style>", i+6);
        	if (pos < 0) {
        		Logger.log("html not valid!!! </style> tag not found!");
        		return src;
        	} else {
        		pos+=8;
        	}
        	i = src.indexOf("<style",pos);
        }

        sb.append(src.substring(pos,src.length()));

        return sb.toString();        
    }

    private String removeSpecialChars(String source) {
    	int len = source.length();
    	StringBuilder sb = new StringBuilder();

    	// Besides the non-breaking space, drops U+FFF9 to U+FFFD: the interlinear annotation
    	// marks, the object replacement character and the replacement character.
    	for (int j = 0; j < len; ++j) {
    		char c = source.charAt(j);
    		if (c == (char)160)
    			c = (char)32;		//	non-breaking space becomes a plain space
    		else if (c == 0xFFF9 || c == 0xFFFA ||
    				c == 0xFFFB || c == 0xFFFC ||
    				c == 0xFFFD)
    			continue;		// skip weird symbols

    		sb.append(c);
    	}

    	return sb.toString();
    }

	/**
	 * Sets the display order of this item.
	 */
	public void setDisplayOrder(int value) {
		displayOrder = value;
	}

	/**
	 * Sets the external ID for this item.
	 */
	public void setExternalId(String value) {
		externalId = value;
	}
	
	
	/**
	 * Sets the page number of this item.
	 */
	public void setPageNum(int value) {
		pageNum = value;
	}		
	

	/**
	 * Sets the URL of this item.
	 */
	public void setLink(String value) {
		link = value;
	}
	
	/**
	 * Sets the media contents of this item.
	 */
	public void setMediaItems(List<MediaItem> items) {
		mediaItems = items;
	}
	
	/**
	 * Sets the rating count for this item.
	 */
	public void setRatingCount(int value) {
		ratingCount = value;
	}

	/**
	 * Sets the URL of the image for the source of this item.
	 */
	public void setSourceImageUrl(String value) {
		sourceImageUrl = value;
	}

	/**
	 * Sets the name of the source of this item.
	 */
	public void setSourceName(String value) {
		sourceName = value;
	}

	/**
	 * Retrieves the display block ID of this item.
	 */
	public int getDisplayBlockId() {
		return displayBlockId;
	}

	/**
	 * Sets the title of this item.
	 */
	public void setTitle(String value) {
		title = value;
	}
	
	/**
	 * Sets the ad category ID.
	 */
	public void setAdCategoryId(int value) {
		adCategoryId = value;
	}

	/**
	 * Shallow copy: the categories and mediaItems lists, pubDate and annotations are shared with
	 * the original, so mutating a list through one shows in the other. The throw is reached only
	 * if cloning were refused, which implementing Cloneable prevents.
	 */
	public ContentItem copy() {
		try {
			return (ContentItem)super.clone();
		} catch (CloneNotSupportedException e) {			
		}
		throw new IllegalStateException();
	}

	/**
	 * Sets the logical sort order of this item.
	 */
	public void setSortOrder(int value) {
		sortOrder = value;
	}

	public JsObject getAnnotations() {
		return annotations;
	}

	/**
	 * Sets the partner module ID for this item.
	 */
	public void setPartnerModuleId(int value) {
		partnerModuleId = value;
	}

	/**
	 * Sets the partner module name for this item.
	 */
	public void setPartnerModuleName(String v) {
		partnerModuleName = v;
	}

	/**
	 * Sets the featured flag for this item.
	 */
	public void setFeatured(boolean v) {
		featured = v;
	}
	
	/**
	 * Keeps the first script whose parse for "adcelannotate" returns non-null; if none does,
	 * annotations end up null.
	 */
	private void loadAnnotations(List<String> strs) {
		ScriptParser sp = new ScriptParser();
		JsObject obj = null;
		for (String s:strs) {
			sp.setSource(s);
			if (null != (obj = sp.parse("adcelannotate")))
				break;
		}

		annotations = obj;
	}

	/**
	 * Starts from the same defaults as the public constructor, then reads fields in exactly the
	 * order writeToParcel writes them. readList appends into the fresh lists. A field added on one
	 * side must go at the same position on the other.
	 */
	private ContentItem(Parcel in) {
		categories = new ArrayList<CategoryKeyword>(0);
		mediaItems = new ArrayList<MediaItem>(0);
		displayOrder = -1;
		sortOrder = -1;
		featured = false;
		sponsored = false;
		premium = false;
		gallery = false;
		web = false;

		this.title = in.readString();
		this.link = in.readString();
		this.category = in.readString();
		in.readList(this.categories, CategoryKeyword.class.getClassLoader());
		long tmpPubDate = in.readLong();
		// -1 is the null marker, so a date exactly one millisecond before the epoch comes back as
		// null.
		this.pubDate = tmpPubDate == -1 ? null : new Date(tmpPubDate);
		this.creator = in.readString();
		this.encoded = in.readString();
		this.plainText = in.readString();
		this.externalId = in.readString();
		this.adCategoryId = in.readInt();
		this.guid = in.readString();
		this.rating = in.readDouble();
		this.ratingCount = in.readInt();
		in.readList(this.mediaItems, MediaItem.class.getClassLoader());
		this.partnerModuleId = in.readInt();
		this.partnerModuleName = in.readString();
		this.sourceName = in.readString();
		this.sourceSiteUrl = in.readString();
		this.sourceImageUrl = in.readString();
		this.displayOrder = in.readInt();
		this.displayBlockId = in.readInt();
		this.pageNum = in.readInt();
		this.sortOrder = in.readInt();
		this.featured = in.readByte() != 0;
		this.sponsored = in.readByte() != 0;
		this.premium = in.readByte() != 0;
		this.gallery = in.readByte() != 0;
		this.web = in.readByte() != 0;
		this.enabled = in.readByte() != 0;
		this.annotations = (JsObject) in.readSerializable();
	}

	/**
	 * plainText, sortOrder, featured, enabled and media items are not stored; loadFrom rebuilds
	 * plainText and categories. A null pubDate is omitted, so reloading gives the current time.
	 */
	void writeToValues(ContentValues values) {
		values.put(titleKey, title);
		values.put(linkKey, link);
		values.put(categoryKey, category);
		if (pubDate != null)
			values.put("pubDate", pubDate.getTime());
		values.put(creatorKey, creator);
		values.put(encodedKey, encoded);
		values.put(externalIdKey, externalId);
		values.put(ratingCountKey, ratingCount);
		values.put(ratingKey, rating);
		values.put(adCategoryIdKey, adCategoryId);
		values.put("guid", guid);
		values.put(partnerModuleIdKey, partnerModuleId);
		values.put(partnerModuleNameKey, partnerModuleName);
		values.put(sourceNameKey, sourceName);
		values.put(sourceSiteUrlKey, sourceSiteUrl);
		values.put(sourceImageUrlKey, sourceImageUrl);
		values.put(displayOrderKey, displayOrder);
		values.put(displayBlockIdKey, displayBlockId);
		values.put(pageNumKey, pageNum);
	}

	/**
	 * Normally entered on the item start tag; debug logging is on only in that case. The loop
	 * consumes up to the item's end tag. Simple child elements are gathered by name into settings
	 * and applied through loadFrom at the end, so names like pubDate and guid reach their fields.
	 * Media items go straight into mediaItems, which happens before loadFrom, so updateFlags sees
	 * them.
	 */
	void parseItem(XmlPullParser parser) throws XmlPullParserException, IOException {
		Logger.setDebug(parser.getName().equals("item") && parser.getEventType() == XmlPullParser.START_TAG);

		MapSettings s = new MapSettings();
		
		while(parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equals("item")){	
			String name;

			// End tags of children are passed over here until the item's own end tag stops the
			// loop.
			if (parser.nextTag() != XmlPullParser.START_TAG)
				continue;

	        name = parser.getName();

	        if(name.equals("title")) {
	        	// Html.fromHtml decodes entities and markup in the title to plain text.
	        	String value = parser.nextText().trim();
	        	s.putString(name, Html.fromHtml(value).toString());
			} else if (name.equals("category")) {
				String value =  parser.nextText().trim();
				// Parsed again from the stored value by setCategory in loadFrom, which replaces
				// this list.
				parseCategories(value);
	        	s.putString(name, value);
	        } else if (name.equals("encoded")) {
	        	String value = parser.nextText().trim();
	        	// This placeholder text, in any letter case, is treated as an empty body.
	        	if ("no additional information.".equalsIgnoreCase(value))
	        		value = "";

	        	s.putString("encoded", value);
	        } else if (name.equals("rating")) {
	        	// Values come from attributes of the rating element, not from its text.
	        	s.putString("rating", parser.getAttributeValue(null, "rating"));
	        	s.putString("ratingCount", parser.getAttributeValue(null, "ratingCount"));
	        } else if (name.equals("group")) {
	        	MediaGroupParser grp = new MediaGroupParser();
	        	grp.parse(parser);
	        	MediaItem item = grp.getGroup();
	        	if (ApiUtils.isPlayableMedia(item))
	        		this.mediaItems.add(item);
	        } else if (name.equals("content") && "http://search.yahoo.com/mrss/".equals(parser.getNamespace())) {
	        	MediaItem item = new MediaItem();
	        	item.parseContent(parser);
	        	if (ApiUtils.isPlayableMedia(item))
	        		this.mediaItems.add(item);
	        } else if (name.equals("source")) {
	        	s.putString(sourceNameKey, parser.getAttributeValue(null,"name"));
	        	s.putString(sourceSiteUrlKey, parser.getAttributeValue(null,"siteUrl"));
	        	s.putString(sourceImageUrlKey, parser.getAttributeValue(null,"imageUrl"));
	        } else {
	        	// nextText needs a text-only element; one with child elements makes it throw
	        	// XmlPullParserException.
	        	String value = parser.nextText().trim();
	        	s.putString(name, value);
	        }
		}

		loadFrom(s);
	}

	public void setPubDate(Date value) {
		this.pubDate = value;
	}
	
	/**
	 * Recomputes plainText, annotations and flags. Setters such as setMediaItems don't, so the
	 * flags reflect the body and media as of the last loadFrom or setEncoded.
	 */
	public void setEncoded(String value) {
		this.encoded = value;
		this.plainText = toPlainText(encoded);
		updateFlags();
	}

	public void setRating(double value) {
		this.rating = value;
	}

	void setDisplayBlockId(int displayBlockId) {
		this.displayBlockId = displayBlockId;
	}

	public int getBlockId() {
		return displayBlockId;
	}

	/**
	 * The highlighted category (1-based) this item stands for in a merged page; 0 or less for a
	 * plain item.
	 */
	public int getCategoryIndex() {
		return sortOrder;
	}

	public int getGroupNumber() {
		return sortOrder;
	}

	/**
	 * Saved items are the featured ones (see ContentDatabase.saveItems).
	 */
	public boolean isSaved() {
		return featured;
	}

	public void setSaved(boolean saved) {
		featured = saved;
	}

	public boolean isWebLink() {
		return web;
	}

	public String getBody() {
		return encoded;
	}

	public String getCaption() {
		return title;
	}

	/**
	 * List marker rows (loadMore, noMoreItems, searchMore) carry their type in the external id.
	 */
	public String getItemType() {
		return externalId;
	}

	public JsObject getContentType() {
		return annotations;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This field order is the format read by ContentItem(Parcel); keep both in step.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.link);
		dest.writeString(this.category);
		dest.writeList(this.categories);
		dest.writeLong(this.pubDate != null ? this.pubDate.getTime() : -1);
		dest.writeString(this.creator);
		dest.writeString(this.encoded);
		dest.writeString(this.plainText);
		dest.writeString(this.externalId);
		dest.writeInt(this.adCategoryId);
		dest.writeString(this.guid);
		dest.writeDouble(this.rating);
		dest.writeInt(this.ratingCount);
		dest.writeList(this.mediaItems);
		dest.writeInt(this.partnerModuleId);
		dest.writeString(this.partnerModuleName);
		dest.writeString(this.sourceName);
		dest.writeString(this.sourceSiteUrl);
		dest.writeString(this.sourceImageUrl);
		dest.writeInt(this.displayOrder);
		dest.writeInt(this.displayBlockId);
		dest.writeInt(this.pageNum);
		dest.writeInt(this.sortOrder);
		dest.writeByte(this.featured ? (byte) 1 : (byte) 0);
		dest.writeByte(this.sponsored ? (byte) 1 : (byte) 0);
		dest.writeByte(this.premium ? (byte) 1 : (byte) 0);
		dest.writeByte(this.gallery ? (byte) 1 : (byte) 0);
		dest.writeByte(this.web ? (byte) 1 : (byte) 0);
		dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
		dest.writeSerializable(this.annotations);
	}

	public static final Parcelable.Creator<ContentItem> CREATOR = new Parcelable.Creator<ContentItem>() {
		@Override
		public ContentItem createFromParcel(Parcel source) {
			return new ContentItem(source);
		}

		@Override
		public ContentItem[] newArray(int size) {
			return new ContentItem[size];
		}
	};
}
