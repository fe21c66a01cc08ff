/*
 * Parses an XML API reply into a title, hierarchy attributes, a numeric status and a list of
 * display blocks. parse walks the pull-parser events and hands every start tag, at any depth, to
 * parseElement, which fills the matching field. An outline element is parsed by a new DisplayBlock
 * that is given this response, and the block is then appended through addBlock. The getters read
 * the fields once parse has returned.
 */
package com.garrotor.capi;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ApiResponse {
    private String title;
    private String hierarchyType;
    private String hierarchyName;
    private String hierarchyId;
    private LiveStreamingItem liveStreamingItem;

    /**
     * Created lazily by addBlock, so it stays null when the reply has no outline element; the
     * getters treat null and empty alike.
     */
    private List<DisplayBlock> blocks;

    /**
     * Stays 0 unless an apistatus element supplies a value.
     */
    private int status = 0;

    public void parse(InputStream input) throws IOException, XmlPullParserException {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(input, null);

        // Loops until END_DOCUMENT and skips other events such as text and end tags. Because every
        // start tag is dispatched, a title nested inside another element is still picked up, and a
        // repeated title overwrites the earlier one.
        lp: while (true) switch (xmlPullParser.next()) {
            case XmlPullParser.START_TAG:
                parseElement(xmlPullParser);
                break;
            case XmlPullParser.END_DOCUMENT:
                break lp;
        }
    }

    public String getHierarchyId() {
        return hierarchyId;
    }

    public LiveStreamingItem getLiveStreamingItem() {
        return liveStreamingItem;
    }

    public String getHierarchyName() {
        return hierarchyName;
    }

    public List<DisplayBlock> getDisplayBlocks() {
        // Never returns null; callers get a read-only view, so additions must go through addBlock.
        if (blocks == null || blocks.isEmpty()) {
            return Collections.emptyList();
        }

        return Collections.unmodifiableList(blocks);
    }

    public DisplayBlock getFirstBlock() {
        if (blocks == null || blocks.isEmpty()) return null;
        // Expects exactly one block; when assertions are off and there are more, the first is
        // returned.
        assert blocks.size() == 1;
        return blocks.get(0);
    }

    public String getTitle() {
        return title;
    }

    public String getHierarchyType() {
        return hierarchyType;
    }

    private void parseElement(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        String name = xmlPullParser.getName();
        if (name.equals("title")) {
            title = xmlPullParser.nextText();
        } else if (name.equals("hierarchy")) {
            // Each missing attribute comes back as null.
            hierarchyType = xmlPullParser.getAttributeValue(null, "type");
            hierarchyName = xmlPullParser.getAttributeValue(null, "name");
            hierarchyId = xmlPullParser.getAttributeValue(null, "id");
        } else if (name.equals("outline")) {
            DisplayBlock block = new DisplayBlock();
            block.parseFromXml(xmlPullParser, this);
            addBlock(block);
        } else if (name.equals("apistatus")) {
            String s = xmlPullParser.nextText();
            // Non-numeric status text throws NumberFormatException out of parse.
            int i = Integer.parseInt(s);
            setStatus(i);
        }
    }

    public void addBlock(DisplayBlock block) {
        if (blocks == null) {
            blocks = new ArrayList<DisplayBlock>(5);
        }

        blocks.add(block);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public void setLiveStreamingItem(LiveStreamingItem liveStreamingItem) {
        this.liveStreamingItem = liveStreamingItem;
    }
}
