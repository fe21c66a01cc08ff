/*
 * Describes one media asset (URL, thumbnail URL, caption, MIME type, dimensions and byte size)
 * plus child items, a thumbnail bitmap and a ready flag. parseContent fills it from a content
 * element in an XML feed. fillContentValues and loadFields save it to and restore it from
 * key-value storage using the shared KEY_ constants. It also travels between Android components as
 * a Parcelable. Storage holds only the seven keyed fields; the bitmap, children and ready flag are
 * carried only by the parcel.
 */
package com.garrotor.capi;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("UnusedDeclaration")
public class MediaItem implements Parcelable {
    private String thumbUrl;
    private String url;
    private String caption;
    private int width;
    private int height;
    private int fileSize;
    private Bitmap thumbnail;
    private String mediaType;
    private boolean ready;
    private List<MediaItem> children = new ArrayList<MediaItem>(0);

    /**
     * loadFields and fillContentValues both use these names, so renaming one changes which stored
     * values are read back.
     */
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_MEDIA_TYPE = "mediaType";
    private static final String KEY_URL = "url";
    private static final String KEY_FILE_SIZE = "fileSize";
    private static final String KEY_THUMB_URL = "thumbUrl";
    private static final String KEY_CAPTION = "caption";

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * A missing entry gives null for strings and 0 for numbers; children, thumbnail and ready are
     * left untouched.
     */
    void loadFields(KeyValueSource source) {
        mediaType = source.getString(KEY_MEDIA_TYPE, null);
        caption = source.getString(KEY_CAPTION, null);
        width = source.getInt(KEY_WIDTH, 0);
        height = source.getInt(KEY_HEIGHT, 0);
        fileSize = source.getInt(KEY_FILE_SIZE, 0);
        thumbUrl = source.getString(KEY_THUMB_URL, null);
        url = source.getString(KEY_URL, null);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public MediaItem() {
    }

    public String getMediaType() {
        return mediaType;
    }

    /**
     * Returns the same value as getMediaType.
     */
    public String getMimeType() {
        return mediaType;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getHeight() {
        return height;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getWidth() {
        return width;
    }

    public boolean isChildless() {
        return children.isEmpty();
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    void parseContent(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Throws XmlPullParserException unless the parser sits on a start tag named content in the
        // given namespace.
        parser.require(XmlPullParser.START_TAG, "http://search.yahoo.com/mrss/", "content");

        // Starts at the current event, so the opening content tag is handled first, and stops at
        // the first end tag named content. End tags of thumbnail or description do not stop it,
        // and on return the parser rests on the closing content tag.
        for (int eventType = parser.getEventType(); (eventType != XmlPullParser.END_TAG || !"content".equals(parser.getName()));
                eventType = parser.next()) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();

                    if ("content".equals(tagName)) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String name = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);
                            if (name.equals("url")) {
                                setUrl(value);
                            } else if ("type".equals(name)) {
                                setMediaType(value);
                            } else if ("width".equals(name)) {
                                // A non-numeric width, height or fileSize throws
                                // NumberFormatException out of parseContent.
                                setWidth(Integer.parseInt(value));
                            } else if ("height".equals(name)) {
                                setHeight(Integer.parseInt(value));
                            } else if ("fileSize".equals(name)) {
                                setFileSize(Integer.parseInt(value));
                            }
                        }
                    } else if ("thumbnail".equals(tagName)) {
                        // Read without a namespace; a missing url attribute gives null.
                        setThumbUrl(parser.getAttributeValue(null, "url"));
                    } else if ("description".equals(tagName)) {
                        // nextText moves the parser to the description end tag, which the loop
                        // then steps past.
                        setCaption(parser.nextText());
                    } else {
                        Logger.warn("Unknown media item tag:" + tagName);
                    }
                    break;
            }
        }
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        // Decodes HTML, then turns non-breaking spaces into plain ones, because trim would not
        // strip them. For example, "&nbsp;Hi <b>x</b>" becomes "Hi x".
        this.caption = caption == null ? null : Html.fromHtml(caption).toString().replace('\u00A0', ' ').trim();
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes must stay in the same order as the reads in the Parcel constructor, because a
        // parcel holds no field names.
        dest.writeString(mediaType);
        dest.writeString(caption);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(fileSize);
        dest.writeString(thumbUrl);
        dest.writeString(url);
        // A null thumbnail is recorded here, and readParcelable later returns null for it.
        dest.writeParcelable(thumbnail, 0);
        // Each child is written through this same method, so nested children travel too.
        dest.writeList(children);
        // The flag is written as a byte: 1 for true, 0 for false.
        dest.writeByte((byte) (ready ? 1 : 0));
    }

    /**
     * Required by Parcelable; Android uses it to rebuild items, including the children read back
     * by readList.
     */
    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel source) {
            return new MediaItem(source);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    private MediaItem(Parcel p) {
        mediaType = p.readString();
        caption = p.readString();
        width = p.readInt();
        height = p.readInt();
        fileSize = p.readInt();
        thumbUrl = p.readString();
        url = p.readString();
        // The class loaders tell the parcel which classes to create for the bitmap and the child
        // items.
        thumbnail = p.readParcelable(Bitmap.class.getClassLoader());
        children = new ArrayList<MediaItem>();
        p.readList(children, MediaItem.class.getClassLoader());
        ready = p.readByte() != 0;
    }

    public List<MediaItem> getChildren() {
        return children;
    }

    /**
     * Writes the seven keyed fields; the bitmap, children and ready flag are not stored.
     */
    void fillContentValues(ContentValues cv) {
        cv.put(KEY_URL, url);
        cv.put(KEY_THUMB_URL, thumbUrl);
        cv.put(KEY_WIDTH, width);
        cv.put(KEY_HEIGHT, height);
        cv.put(KEY_FILE_SIZE, fileSize);
        cv.put(KEY_MEDIA_TYPE, mediaType);
        cv.put(KEY_CAPTION, caption);
    }
}
