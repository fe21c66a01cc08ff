package com.garrotor.capi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.location.Location;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * SQLite implementation of the content cache. It keeps display blocks, content items, media, page views,
 * sessions, live streaming data and user preferences.
 */
class ContentDatabase extends SQLiteOpenHelper implements DataStore {

    /**
     * The version of the database schema
     */
    public static final int DATABASE_VERSION = 16;

    /**
     * The database name of the CAPI database
     */
    public static final String DATABASE_NAME = "capi_content";

    /**
     * The table for Capi pageviews.
     */
    private static final String pageViewsTable = "pageViews";

    /**
     * The table for Capi sessions.
     */
    private static final String pageViewSessionsTable = "pageViewSessions";

    /**
     * The live streaming table for a single item per locale.
     */
    private static final String liveStreamingItemTable = "liveStreamingItem";

    /**
     * The live streaming table containing multiple day parts per locale.
     */
    private static final String liveStreamingDayPartsTable = "liveStreamingDayParts";

    /**
     * The table that contains the display blocks per locale.
     */
    private static final String displayBlocksTable = "displayBlocks";

    /**
     * The canonical storage of a story. The xref table contains display order and block ids. The media table
     * contains associated media.
     */
    private static final String contentsTable = "contents";

    /**
     * Contains references to the content from a display block.
     */
    private static final String contentXrefsTable = "contentXrefs";

    /**
     * The media table contains pictures, video and other media of a content item.
     */
    private static final String mediaTable = "media";

    /**
     * The category keywords of a content item.
     */
    private static final String categoryKeywordsTable = "categoryKeywords";

    /**
     * Media items persisted to the database together with their thumbnail.
     */
    private static final String mediaSavedTable = "mediaSaved";

    /**
     * This is just a generic user preference table that could be used for any reason.
     */
    private static final String userPrefsTable = "userPrefs";

    /**
     * Cache for images cached to the disk
     */
    private ImageLoader imageCache;

    public ContentDatabase(Context context) {
        this(context, DATABASE_NAME, DATABASE_VERSION);
    }

    public ContentDatabase(Context context, String name, int databaseVersion) {
        super(context, name, null, databaseVersion);
        // 10 MB disk cache for images
        DiskCache diskCache = new DiskCache(new File(context.getCacheDir(), "_images"), 10485760L);
        imageCache = new ImageLoader(context, diskCache);
    }

    /**
     * Drop all tables by using a transaction.
     */
    private void dropAllTables(SQLiteDatabase db) {
        List<String> tables = new ArrayList<String>();

        try {
            db.beginTransaction();

            Cursor cursor = db.query("sqlite_master", new String[]{"name"}, "type = ?", new String[]{"table"}, null, null, null);
            try {
                // All names are read and the cursor is closed before the first DROP, so
                // sqlite_master is not changed while it is being read.
                while (cursor.moveToNext()) {
                    tables.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }

            for (String table: tables) {
                db.execSQL("DROP TABLE " + table);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Insert every media item of a content item. Each top level media item gets its own display order; the item
     * itself is stored with group index 0 and its children with group index 1 and up.
     *
     * @param db The database to insert into
     * @param contentItem The object that has a guid associated with it and the media items configured
     */
    private void insertMediaItems(SQLiteDatabase db, ContentItem contentItem) {

        // The order restarts at 1 for each content item. For example, two media items where the
        // first has two children are stored as (order, group) (1,0), (1,1), (1,2), (2,0).
        // loadMediaItems rebuilds the tree from exactly this pairing.
        int displayOrder = 0;

        for (MediaItem mediaItem : contentItem.getMediaItems()) {
            displayOrder++;

            // The top level item is group 0, the children follow in order
            int groupNum = 0;
            ContentValues mediaValues = new ContentValues();
            mediaItem.fillContentValues(mediaValues);
            mediaValues.put("displayOrder", displayOrder);
            mediaValues.put("guid", contentItem.getGuid());
            mediaValues.put("groupIdx", groupNum);
            Logger.logValues("media", mediaValues);
            db.insertOrThrow(mediaTable, null, mediaValues);

            groupNum++;

            // Use these values with a group number
            for (MediaItem image: mediaItem.getChildren()) {
                ContentValues imageValues = new ContentValues();
                image.fillContentValues(imageValues);
                imageValues.put("displayOrder", displayOrder);
                imageValues.put("guid", contentItem.getGuid());
                imageValues.put("groupIdx", groupNum);
                Logger.logValues("media", imageValues);
                db.insertOrThrow(mediaTable, null, imageValues);
                groupNum++;
            }
        }
    }

    /**
     * Split terms on space and turn each of them into a quoted LIKE pattern.
     *
     * @param searchTerms The search terms to break up
     * @return the list of search terms, cleaned up and without duplicates
     */
    private String[] splitSearchTerms(String searchTerms) {
        // Normalize apostrophe variants to single ticks
        searchTerms = searchTerms.replace("´", "'");
        searchTerms = searchTerms.replace("‘", "'");
        searchTerms = searchTerms.replace("’","'");
        searchTerms = searchTerms.replace("`","'");
        searchTerms = searchTerms.replace("&#8216;","'");
        searchTerms = searchTerms.replace("&#39;", "'");

        // The returned terms are already quoted SQL literals that buildLikeClause splices directly
        // into the query. The apostrophe variants are folded above before the quotes are doubled,
        // so every variant gets doubled. For example, "50%_off it's" gives '%50\%\_off%' and
        // '%it''s%'. Two spaces in a row produce an empty term, '%%', which matches every row.
        String[] terms = searchTerms.split(" ");

        // Escape all percent signs and underscore characters
        for (int i = 0; i < terms.length; i++) {
            // Escape for LIKE ... ESCAPE '\' and double the single quotes
            terms[i] = terms[i].replaceAll("%", "\\\\%").replaceAll("_", "\\\\_").replaceAll("'", "''");

            // Surround with apostrophe
            terms[i] = "'%" + terms[i] + "%'";
        }

        // Now remove dups
        Set<String> set = new HashSet<String>(Arrays.asList(terms));

        return set.toArray(new String[]{});
    }

    /**
     * Reset the database, dropping all tables and then calling onCreate().
     */
    protected void resetDatabase(SQLiteDatabase db) {
        dropAllTables(db);
        onCreate(db);
    }

    /**
     * Get all the day parts
     * @param localeInfo the locale info for lookup purposes
     * @return a guaranteed non-null list, but possibly empty
     */
    List<LiveStreamingDayPart> getLiveStreamingDayParts(LocaleInfo localeInfo) {
        List<LiveStreamingDayPart> items = new ArrayList<LiveStreamingDayPart>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(liveStreamingDayPartsTable, null, "locale = ?", new String[] {localeInfo.getKey()}, null, null, "orderId ASC");

        try {
            while (cursor.moveToNext()) {
                LiveStreamingDayPart item = new LiveStreamingDayPart();
                item.loadFromAttributes(new CursorValues(cursor));
                items.add(item);
            }
        } finally {
            cursor.close();
        }

        return items;
    }

    /**
     * Drops every table and creates the schema again.
     */
    @Override
    public void clear() {
        resetDatabase(getWritableDatabase());
    }

    /**
     * Get the page views of a session.
     * @param sessionId The id of the session
     */
    @Override
    public List<PageView> getPageViews(long sessionId) {
        SQLiteDatabase writableDatbase = getReadableDatabase();

        List<PageView> pageViews = new ArrayList<PageView>();

        Cursor cursor = writableDatbase.query(pageViewsTable, null, "sessionId = ?", new String[] {String.valueOf(sessionId)}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                PageView pageView = new PageView();
                pageView.readFrom(new CursorValues(cursor));
                pageViews.add(pageView);
            }
        } finally {
            cursor.close();
        }

        return pageViews;
    }

    /**
     * Removes page views and the session.
     *
     * @param sessionId The id of the session to remove
     */
    @Override
    public void deleteSession(long sessionId) {
        SQLiteDatabase writableDatbase = getWritableDatabase();

        // Page views go first so that, when foreign keys are enforced, no page view is left
        // pointing at a deleted session.
        writableDatbase.delete(pageViewsTable, "sessionId = ?", new String[] {String.valueOf(sessionId)});
        writableDatbase.delete(pageViewSessionsTable, "id = ?", new String[] {String.valueOf(sessionId)});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Load the sql schema
        InputStream stream = ContentDatabase.class.getClassLoader().getResourceAsStream("content_model.schema");
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream), 8192);
        try {
            runSchemaScript(db, reader);

        } catch (IOException e) {
            // The failure is rethrown unchecked so that creating the database fails instead of
            // leaving a partial schema.
            throw new IllegalStateException(e);
        } finally {
            try {
                reader.close();
            } catch (IOException ex) {
                // Nothing we can do about this
            }
        }
        Logger.log("Database successfully created");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        if (Logger.isDebug()) {
            // Foreign keys are switched on for connections only in debug mode, so only then are
            // the constraints enforced after creation.
            db.execSQL("PRAGMA foreign_keys=on;");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all tables, including sessions, page views and user
        // preferences, and builds the schema again from the script.
        resetDatabase(db);
    }

    private void runSchemaScript(SQLiteDatabase db, BufferedReader reader) throws IOException {
        String line;
        StringBuilder script = new StringBuilder(1024);
        db.execSQL("PRAGMA foreign_keys=on;");

        // Concatenate all the trimmed lines
        while ((line = reader.readLine()) != null) {
            line = line.trim();

            // Skip lines that are SQL comments
            if (!line.startsWith("--")) {
                // Lines are joined without any separator. A statement must therefore not rely on a
                // line break between two tokens, and only whole-line "--" comments are dropped.
                script.append(line);
            }
        }

        // Break in to the separate statements on semicolon
        String[] allStatements = script.toString().split(";");

        // Now run them
        for (String statement : allStatements) {
            db.execSQL(statement);
        }
    }

    private void insertCategoryKeywords(SQLiteDatabase db, ContentItem contentItem) {
        for (CategoryKeyword categoryKeyword : contentItem.getCategories()) {
            ContentValues categoryValues = new ContentValues();
            categoryKeyword.writeToValues(categoryValues);
            categoryValues.put("guid", contentItem.getGuid());
            Logger.logValues(categoryKeywordsTable, categoryValues);
            db.insertOrThrow(categoryKeywordsTable, null, categoryValues);
        }
    }

    /**
     * Save the display block tree and the live stream of a locale.
     * @param localeInfo the locale
     * @param blocks the root of the display blocks
     * @param item the item, could be null
     */
    @Override
    public void saveLiveStream(LocaleInfo localeInfo, DisplayBlock blocks, LiveStreamingItem item) {
        // First pull the blocks
        SQLiteDatabase readableDatabase = getReadableDatabase();

        // This will be the list of stale block ids
        Set<Integer> staleBlocks = new HashSet<Integer>();

        // Collect the block ids in the database; the ones that are not seen again get removed
        Cursor cursor = readableDatabase.query(displayBlocksTable, new String[]{"id"}, "locale = ? ", new String[] {localeInfo.getKey()}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                staleBlocks.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }

        // Get the writable database
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {

            // Now process the blocks
            Stack<DisplayBlock> stack = new Stack<DisplayBlock>();

            // Populate the stack
            stack.push(blocks);

            // Following rules:
            // Pop item from stack
            // Push its children to the stack
            // If the id doesn't exist, insert, update otherwise
            // Everything that's left gets deleted
            while (!stack.isEmpty()) {
                DisplayBlock block = stack.pop();

                // Process all children blocks, but defer processing until after iteration
                for (DisplayBlock child : block.getChildren()) {
                    stack.push(child);
                }

                // Add or update a new block
                if (!staleBlocks.remove(block.getId())) {
                    Logger.log("Adding new display block:" + block.getName() + "[" + block.getId() + "] for locale:" + localeInfo.getKey());
                    // insertDisplayBlock opens the database through SQLiteOpenHelper, which hands
                    // back the same connection. Its insert therefore becomes part of this
                    // transaction.
                    insertDisplayBlock(localeInfo, block);
                } else {
                    // Update
                    Logger.log("Updating display block:" + block.getName() + "[" + block.getId() + "] for locale:" + localeInfo.getKey());
                    ContentValues values = new ContentValues();
                    block.toContentValues(values);
                    // The id is taken out of the values so the update leaves the key alone. The
                    // row is chosen by locale and id instead.
                    values.remove("id");

                    String[] whereArgs = {localeInfo.getKey(), String.valueOf(block.getId()) };
                    Logger.warnValues(displayBlocksTable, values);
                    int success = db.update(displayBlocksTable, values, "locale = ? AND id = ?", whereArgs);
                    Logger.setDebug(success == 1);
                }
            }

            if (!staleBlocks.isEmpty()) {
                // Delete old unused display blocks
                Logger.log("Removing stale display blocks: " + ApiUtils.join(staleBlocks, ","));
                db.delete(displayBlocksTable, "locale = ? AND id in (" + ApiUtils.join(staleBlocks, ",") + ")", new String[]{localeInfo.getKey()});
            }

            // Whatever live item the locale had is always removed. A null item leaves the locale
            // without one.
            db.delete(liveStreamingItemTable, "locale = ?", new String[]{localeInfo.getKey()});
            db.delete(liveStreamingDayPartsTable, "locale = ?", new String[]{localeInfo.getKey()});

            if (item != null) {
                saveLiveStreamingItem(localeInfo, item);
            }

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    public void insertDisplayBlock(LocaleInfo localeInfo, DisplayBlock block) {
        ContentValues blockValues = new ContentValues();
        block.toContentValues(blockValues);
        blockValues.put("locale", localeInfo.getKey());
        Logger.logValues(displayBlocksTable, blockValues);

        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.insertOrThrow(displayBlocksTable, null, blockValues);
    }

    /**
     * Get an item by it's guid
     *
     * @param guid The id to get
     * @return The item or null if it doesn't exist
     */
    @Override
    public ContentItem getItem(String guid) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        // Only the contents row is loaded. Media and keywords stay empty, unlike in createSession.
        Cursor cursor = readableDatabase.query(contentsTable, null, "guid = ?", new String[] {guid} ,null, null, null);
        try {
            if (cursor.moveToNext()) {
                ContentItem contentItem = new ContentItem();
                contentItem.loadFrom(new CursorValues(cursor));
                return contentItem;
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public Session getSession(String networkType) {

        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            Date curDate = new Date();

            // Create a row in the pageSession Table.
            ContentValues pageSessionRow = new ContentValues();

            // The session id is the creation time in milliseconds, so newer sessions get larger
            // ids. saveLocation and insertPageView treat max(id) as the current session.
            pageSessionRow.put("id", curDate.getTime());
            pageSessionRow.put("start", ApiUtils.formatIso(curDate));
            pageSessionRow.put("network", networkType);
            Logger.logValues(pageViewSessionsTable, pageSessionRow);
            db.insertOrThrow(pageViewSessionsTable, null, pageSessionRow);

            Session session = new Session(curDate.getTime(), networkType, curDate);
            db.setTransactionSuccessful();

            return session;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Get the current live stream item.
     *
     * @param localeInfo the locale
     * @return the reference to the live streaming item, might be null.
     */
    @Override
    public LiveStreamingItem getLiveStream(LocaleInfo localeInfo) {
        SQLiteDatabase writableDatabase = getReadableDatabase();
        Cursor cursor = writableDatabase.query(liveStreamingItemTable, null, "locale = ?", new String[]{localeInfo.getKey()}, null, null, null);
        LiveStreamingItem liveStreamingItem = null;

        try {
            if (cursor.moveToNext()) {
                liveStreamingItem = new LiveStreamingItem();
                liveStreamingItem.loadFromAttributes(new CursorValues(cursor));
            }
        } finally {
            cursor.close();
        }

        // Day parts are loaded only when the locale has a live item.
        if (liveStreamingItem != null) {
            List<LiveStreamingDayPart> dayParts = getLiveStreamingDayParts(localeInfo);
            liveStreamingItem.setDayParts(dayParts);
        }

        return liveStreamingItem;
    }

    /**
     * Inserts all of the day parts of a live streaming item.
     *
     * @param localeInfo the locale
     * @param liveStreamItem the item containing the day parts
     */
    void insertLiveStreamingDayParts(LocaleInfo localeInfo, LiveStreamingItem liveStreamItem) {

        int orderId = 0;
        for (LiveStreamingDayPart dayPart : liveStreamItem.getDayParts()) {
            ContentValues values = new ContentValues();
            values.put("locale", localeInfo.getKey());
            // The order is 0-based and follows the list order. getLiveStreamingDayParts reads the
            // parts back sorted by it.
            values.put("orderId", orderId++);
            dayPart.toContentValues(values);
            Logger.logValues(liveStreamingDayPartsTable, values);
            getWritableDatabase().insertOrThrow(liveStreamingDayPartsTable, null, values);
        }
    }

    /**
     * This requires an item to be fully loaded other than the media items.
     *
     * @param db The open database that you wish to used more than once (e.g., to avoid opening before every iteration of a loop)
     * @param item The item to fully load media items
     */
    private void loadMediaItems(SQLiteDatabase db, ContentItem item) {
        Cursor cursor = db.query(mediaTable, null, "guid = ?", new String[]{ item.getGuid() }, null, null, "displayOrder, groupIdx");
        MediaItem topLevel = null;
        try {
            // -1 never equals a stored order, since insertMediaItems starts at 1, so the first row
            // is always top level. A missing column reads as -2, which also differs from -1.
            int previousOrder = -1;
            while (cursor.moveToNext()) {
                MediaItem mediaItem = new MediaItem();
                CursorValues values = new CursorValues(cursor);
                mediaItem.loadFields(values);
                int displayOrder = values.getInt("displayOrder", -2);
                // Rows come sorted by displayOrder, then groupIdx, so the group 0 row of each
                // order arrives first and becomes the top level item. Further rows with the same
                // order are attached as its children. For example, orders 1, 1, 1, 2 give one item
                // with two children, then a second item.
                if (previousOrder == displayOrder) {
                    // If equal, create a new item as a child of the existing item
                    topLevel.getChildren().add(mediaItem);
                } else {
                    // Otherwise, assign as top level
                    item.getMediaItems().add(mediaItem);
                    topLevel = mediaItem;
                    previousOrder = displayOrder;
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Search through the locally stored articles for ones that match the externalId or link. If the display block
     * is null, the whole contents table is searched.
     *
     * @param displayBlock if not null, the block whose content items are searched
     * @param search the search that the user requested
     * @return list non-null list of everything we could find. It could be empty
     */
    @Override
    public List<ContentItem> searchCachedItems(DisplayBlock displayBlock, String search) {
        SQLiteDatabase db = getReadableDatabase();
        List<ContentItem> items = new ArrayList<ContentItem>();

        Cursor cursor;
        if (displayBlock != null) {
            String query = "select * from " + contentsTable + " inner join " + contentXrefsTable + " on contents.guid = contentXrefs.guid " +
                    "where contentXrefs.dbId = ? and (contents.externalId = " + search + " or contents.link = " + search + ") order by contentXrefs.displayOrder;";
            Logger.log(query);

            // The search value is bound as a parameter and must equal externalId or link exactly.
            // No LIKE matching is done here.
            cursor = db.rawQuery("select * from " + contentsTable + " inner join " + contentXrefsTable + " on contents.guid = contentXrefs.guid " +
                    "where contentXrefs.dbId = ? and (contents.externalId = ? or contents.link = ?) order by contentXrefs.displayOrder;", new String[]{ String.valueOf(displayBlock.getId()), search, search });
        } else {
            String query = "select * from " + contentsTable + " where contents.contentType NOT LIKE '%photo%' and " +
                    "(contents.externalId = " + search + " or contents.link = " + search + ") order by contents.pubDate DESC;";
            Logger.log(query);
            // Without a block, the whole contents table is searched, except content whose type
            // contains "photo". The newest items come first.
            cursor = db.rawQuery("select * from " + contentsTable + " where contents.contentType NOT LIKE '%photo%' and " +
                    "(contents.externalId = ? or contents.link = ?) order by contents.pubDate DESC;", new String[] {  search, search });
        }

        try {
            CursorValues values = new CursorValues(cursor);
            while (cursor.moveToNext()) {
                ContentItem item = new ContentItem();
                item.loadFrom(values);
                items.add(item);
            }
        } finally {
            cursor.close();
        }

        for (ContentItem item: items) {
            loadMediaItems(db, item);
            loadCategoryKeywords(db, item);
        }

        saveItems(items);

        return items;
    }

    public DisplayBlock getDisplayBlock(LocaleInfo localeInfo, int dbId) {
        Cursor cursor = getReadableDatabase().query(displayBlocksTable, null, "id = ? AND locale = ?",
                new String[] { String.valueOf(dbId), localeInfo.getKey() }, null, null, null);

        try {
            if (cursor.moveToNext()) {
                DisplayBlock displayBlock = new DisplayBlock();
                CursorValues values = new CursorValues(cursor);
                displayBlock.loadFromAttributes(values);
                return displayBlock;
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    void saveLiveStreamingItem(LocaleInfo localeInfo, LiveStreamingItem liveStreamingItem) {
        if (liveStreamingItem != null) {
            ContentValues values = new ContentValues();
            values.put("locale", localeInfo.getKey());
            liveStreamingItem.toContentValues(values);
            Logger.logValues(liveStreamingItemTable, values);
            getWritableDatabase().insertOrThrow(liveStreamingItemTable, null, values);

            // Insert the day parts of this item
            insertLiveStreamingDayParts(localeInfo, liveStreamingItem);
        }
    }

    /**
     * Find the top-level block from the database for a locale.
     *
     * @return the DisplayBlock a fully populated tree of DisplayBlocks with the parents and children connected
     */
    @Override
    public DisplayBlock findBlock(LocaleInfo localeInfo) {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query(displayBlocksTable, null, "locale = ?", new String[]{localeInfo.getKey()}, null, null, "displayOrder");

        Map<Integer, DisplayBlock> map = new LinkedHashMap<Integer, DisplayBlock>();

        try {
            // Get all the blocks
            while (cursor.moveToNext()) {
                DisplayBlock block = new DisplayBlock();
                block.loadFromAttributes(new CursorValues(cursor));
                Logger.log("Loaded: " + block.getName() + "[" + block.getId() + "], partner:" + block.getParentDbId());
                map.put(block.getId(), block);
            }
        } finally {
            cursor.close();
        }

        // Now bind all the children together, but finding the ones without parents

        // This will indicate the master block that everything falls under (the top of the tree)
         DisplayBlock master = null;

        // The LinkedHashMap keeps the display order of the query, so each parent receives its
        // children in display order. A block whose parent id is not among the loaded blocks counts
        // as the root.
        for (DisplayBlock block : map.values()) {
            DisplayBlock dbId = map.get(block.getParentDbId());
            if (dbId == null) {
                // The assert is checked only when assertions are enabled. Without them, if several
                // blocks have no loaded parent, the last one visited is returned. An empty locale
                // returns null.
                assert master == null;
                master = block;
            } else {
                dbId.addChild(block);
            }
        }

        // Must be a tree
        Logger.setDebug(map.isEmpty() || master != null);

        return master;
    }

    /**
     * Get the sessions that have been captured.
     */
    @Override
    public List<Session> getSessions() {
        SQLiteDatabase writableDatbase = getReadableDatabase();

        List<Session> sessions = new ArrayList<Session>();
        Cursor cursor = writableDatbase.query(pageViewSessionsTable, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Session session = new Session();
                session.readFrom(new CursorValues(cursor));
                sessions.add(session);
            }
        } finally {
            cursor.close();
        }

        return sessions;
    }


    @Override
    public String getImagePath(String url, int width, int height) {
        try {
           return imageCache.getImagePath(url, width, height);
        } catch (IOException ioe) {
            // Callers get null when the image path cannot be determined.
            return null;
        }
    }

    /**
     * Checks the saved media table for the url.
     */
    @Override
    public boolean isCached(final String url) {

        SQLiteDatabase db = getReadableDatabase();
        boolean cached = false;

        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query(mediaSavedTable, new String[] { "url" }, "url = ?", new String[] { url }, null, null, null);
            cached = cursor.moveToFirst() && cursor.getString(0) != null;
            cursor.close();
            cursor = null;
        } finally {
            db.endTransaction();
            if (cursor != null) cursor.close();
        }

        return cached;
    }

    /**
     * Insert the item if it isn't stored yet and put it into the featured or the searches block.
     *
     * @param item The item to insert into the database
     * @param displayOrder either a position or -1 to place it before the first item
     * @param featured if it should be featured vs search result
     */
    @Override
    public void updateItem(ContentItem item, int displayOrder, boolean featured) {

        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;

        try {
            cursor = db.query(contentsTable, new String[] { "guid" }, "guid = ?", new String[] { item.getGuid() }, null, null, null);
            boolean inserted = cursor.moveToFirst() && cursor.getString(0) != null;
            cursor.close();
            cursor = null;

            // Content that is already stored is not rewritten here. Only the block reference
            // changes.
            if (!inserted) {
                ContentValues contentValues = new ContentValues();
                item.writeToValues(contentValues);
                Logger.logValues(contentsTable, contentValues);
                db.insertOrThrow(contentsTable, null, contentValues);
                insertMediaItems(db, item);
                insertCategoryKeywords(db, item);
            }

            // Remove the item from the searches (8951) and featured (8953) blocks
            db.delete(contentXrefsTable, "guid = ? AND dbId IN (?,?)", new String[] {  item.getGuid(), String.valueOf(8951), String.valueOf(8953) });

            DisplayBlock block = new DisplayBlock();
            block.setId(featured ? 8953 : 8951);

            // Default before first
            if (displayOrder == -1) {
                // An aggregate always returns one row, and for a block with no rows that value is
                // NULL. For example, a lowest order of 5 places the new item at 4, ahead of the
                // others.
                cursor = db.query(contentXrefsTable, new String[] { "min(displayOrder)"}, "dbId = ?", new String[] { String.valueOf(block.getId()) }, null, null, null);
                displayOrder = cursor.moveToFirst() ? cursor.getInt(0) - 1 : 100;
                cursor.close();
                cursor = null;
            }

            ContentValues xrefs = buildXrefValues(block, item, displayOrder);
            Logger.logValues(contentXrefsTable, xrefs);

            db.insertOrThrow(contentXrefsTable, null, xrefs);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            if (cursor != null) cursor.close();
        }
    }

    public String getMediaKey(MediaItem mediaItem) {
        String imageKey = mediaItem.getThumbUrl();
        // The thumbnail url is preferred. The full url is used only when there is no thumbnail
        // url.
        if (imageKey == null) {
            imageKey = mediaItem.getUrl();
        }
        return imageKey;
    }

    /**
     * Remove the item from the searches and featured blocks and delete its content if no other block
     * references it.
     *
     * @param item The item to remove
     */
    @Override
    public void removeItem(ContentItem item) {

        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;

        try {
            db.delete(contentXrefsTable, "guid = ? AND dbId IN (?,?)",
                    new String[] {  item.getGuid(), String.valueOf(8951), String.valueOf(8953) });

            // The group by dbId gives one row per block that still references the item. No rows
            // means nothing references it anymore, so the content row is deleted.
            cursor = db.query(contentXrefsTable, new String[] { "count(dbId)" }, "guid = ?", new String[] { item.getGuid() }, "dbId", null, null);

            int count = 0;
            if (cursor.moveToFirst()) {
                 count = cursor.getInt(0);
            }
            cursor.close();

            if (count == 0) {
                db.delete(contentsTable, "guid = ?", new String[] { item.getGuid() });
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public void saveItems(List<ContentItem> items) {
        SQLiteDatabase writableDataBase = getReadableDatabase();
        Set<String> allSaved = new HashSet<String>();

        Cursor cursor = writableDataBase.query(
                contentXrefsTable,
                new String[]{"guid"},
                "dbId IN (?,?)",
                new String[]{String.valueOf(8951), String.valueOf(8953)}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // We could get dups for some reason, no harm in that.
                allSaved.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }

        for (ContentItem item: items) {
            // The flag is set for a guid referenced by either the searches block or the featured
            // block.
            item.setFeatured(allSaved.contains(item.getGuid()));
        }

    }

    /**
     * Store the content items of a request for its display block, update their display order and, if the request
     * asks for it, remove the items that are no longer part of the block.
     *
     * @param localeInfo the locale
     * @param request the content request
     * @param contentItems the items returned for the request
     * @return the content page of the requested block and page
     */
    @Override
    public ContentPage createSessionWithItems(LocaleInfo localeInfo, ContentRequest request, List<ContentItem> contentItems) {
        DisplayBlock block = request.getBlock();
        int position = request.getPage();
        boolean overwriteList = request.isClearCache();

        SQLiteDatabase db = getReadableDatabase();

        db.beginTransaction();
        try {
            // Make sure we don't have dups
            Set<String> guids = new HashSet<String>();
            for (ContentItem item : contentItems) {
                // guids keeps each guid once, so the IN query below gets one placeholder per
                // distinct guid. For the same reason, existingGuids matches every copy of a
                // repeated item.
                Logger.setDebug(guids.add(item.getGuid()));
            }

            Set<String> existingGuids = new HashSet<String>();

            String[] field = { "guid" };

            String inset = buildPlaceholders(guids.size());
            String selection = String.format("guid in (%s)", inset);

            Cursor cursor = db.query(contentsTable, field, selection, guids.toArray(new String[guids.size()]), null, null, null);
            try {
                while (cursor.moveToNext()) {
                    // Read the guids so that nothing else has to be done here.
                    existingGuids.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }

            for (ContentItem item : contentItems) {
                boolean inserted = existingGuids.contains(item.getGuid());
                ContentValues values = new ContentValues();
                item.writeToValues(values);
                // The stored contentType is always the kind of the requesting block, not the
                // item's own value. The search queries filter on it with NOT LIKE '%photo%'.
                values.put("contentType", block.getContentKind());
                if (!inserted) {
                    Logger.logValues(contentsTable, values);
                    db.insertOrThrow(contentsTable, null, values);
                    insertMediaItems(db, item);
                    insertCategoryKeywords(db, item);
                } else {
                    // Only a row whose stored pubDate differs from the new one, in milliseconds,
                    // is rewritten. An unchanged pubDate updates 0 rows, and the media and
                    // keywords below are kept.
                    int updated = db.update(contentsTable, values, "guid = ? AND pubDate != ? ",
                            new String[]{item.getGuid(), Long.toString(item.getPubDate().getTime())});
                    Logger.setDebug(updated <= 1);
                    if (updated == 1) {
                        Logger.log("Updated story:" + item.getTitle() + ", pubDate:" + item.getPubDate() + ", guid:" + item.getGuid());

                        // Replace the media and keywords because they can change
                        int deletedMediaCount = db.delete(mediaTable, "guid = ?", new String[]{item.getGuid()});
                        Logger.log("Updating media items. Count:" + deletedMediaCount);
                        insertMediaItems(db, item);

                        int deletedCategoryCount = db.delete(categoryKeywordsTable, "guid = ?", new String[]{item.getGuid()});
                        Logger.log("Updating category keywords items. Count:" + deletedCategoryCount);
                        insertCategoryKeywords(db, item);
                    }
                }
            }

            Map<String, Integer> migration = new HashMap<String, Integer>();

            // Load the current display orders of the block's non-search items
            cursor = db.query(contentXrefsTable, new String[]{"guid", "displayOrder"}, "dbId = ? AND searchResult <> 1", new String[]{String.valueOf(block.getId())}, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    // migration maps each guid already in the block to its current order. Guids in
                    // this response are removed from it in the next loop, so what is left
                    // afterwards is what the block no longer holds.
                    Logger.setDebug(migration.put(cursor.getString(0), cursor.getInt(1)) == null);
                }
            } finally {
                cursor.close();
            }

            // Match up the latest content items with the items requested.
            int displayOrder = 1;
            if (contentItems.size() > 0) {
                displayOrder = contentItems.get(0).getDisplayOrder();
            }

            for (ContentItem item : contentItems) {
                Integer previousDisplayOrder = migration.remove(item.getGuid());
                ContentValues values = buildXrefValues(block, item, displayOrder);
                if (previousDisplayOrder != null) {
                    // Don't update if not necessary
                    if (previousDisplayOrder != displayOrder) {
                        int updated = db.update(contentXrefsTable, values, "guid = ? AND dbId = ?",
                                new String[]{item.getGuid(), String.valueOf(block.getId())});
                        Logger.setDebug(updated == 1); // Should only update one row
                    }
                } else {
                    Logger.logValues(contentXrefsTable, values);
                    db.insertOrThrow(contentXrefsTable, null, values);
                }
                displayOrder++;
            }

            // Leftover references are removed only when the request asks to clear the cache.
            // Otherwise items missing from this response keep their place in the block.
            if (overwriteList) {
                // The migration has a list of guids that aren't needed anymore
                if (!migration.isEmpty()) {
                    Logger.log("Removing stale content items: " + ApiUtils.join(migration.keySet(), ",", "'"));

                    // Delete old content references
                    List<String> deleteArgs = new ArrayList<String>(migration.keySet());
                    deleteArgs.add(String.valueOf(block.getId()));
                    // The placeholders cover only the migration guids. The block id was appended
                    // last to deleteArgs, so it binds to the final "dbId = ?" and must stay at the
                    // end of the list.
                    db.delete(contentXrefsTable, "guid in (" + buildPlaceholders(migration.size()) + ") AND dbId = ?",
                            deleteArgs.toArray(new String[deleteArgs.size()]));

                    // Delete any content that isn't referenced by anything
                    for (String guid : migration.keySet()) {
                        int count = 0;
                        // Because of the group by dbId there is one row per block that still
                        // references the guid. Any row makes count at least 1, and no rows leaves
                        // it at 0.
                        cursor = db.query(contentXrefsTable, new String[]{"count(dbId)"}, "guid = ?", new String[]{guid}, "dbId", null, null);
                        if (cursor.moveToFirst()) {
                            count = cursor.getInt(0);
                        }
                        cursor.close();

                        // This story isn't showing up anywhere anymore
                        if (count == 0) {
                            db.delete(contentsTable, "guid = ?", new String[]{guid});
                        }
                    }
                }
            }

            setLastContentRequest(localeInfo, block, new Date());

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // This runs only after the transaction has ended, so the page is read back from the
        // committed rows. If anything above threw, this line is never reached.
        return createSession(localeInfo, block, position);
    }

    @Override
    public Date getLastUpdate(LocaleInfo localeInfo, DisplayBlock block) {
        Cursor cursor = getReadableDatabase().query(displayBlocksTable, new String[]{"lastContentRequest"}, "id = ? AND locale = ?",
                new String[]{String.valueOf(block.getId()), localeInfo.getKey()}, null, null, null);
        try {
            // This returns null both when the block row is missing and when no content request has
            // been stored for it yet.
            return cursor.moveToFirst() && !cursor.isNull(0) ? new Date(cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }

    public void setLastContentRequest(LocaleInfo localeInfo, DisplayBlock block, Date lastContentRequest) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues updateValues = new ContentValues();
        updateValues.put("lastContentRequest", lastContentRequest.getTime());
        // The time is stored in milliseconds. If the block has no row for this locale, the update
        // changes nothing.
        writableDatabase.update(displayBlocksTable, updateValues, "id = ? AND locale = ?", new String[]{String.valueOf(block.getId()), localeInfo.getKey()});
    }

    private void  loadCategoryKeywords(SQLiteDatabase db, ContentItem item) {
        Cursor cursor = db.query(categoryKeywordsTable, null, "guid = ?", new String[] { item.getGuid() }, null, null, null);
        try {
            while (cursor.moveToNext()) {
                CategoryKeyword kw = new CategoryKeyword();
                kw.loadFrom(new CursorValues(cursor));
                item.getCategories().add(kw);
            }
        } finally {
            cursor.close();
        }
    }

    private static String buildPlaceholders(int count) {
        StringBuilder builder = new StringBuilder();
        // For example, 3 gives "?,?,?". 0 gives an empty string.
        for (int i = 0; i < count; i++) {
            if (i != 0) builder.append(',');
            builder.append('?');
        }
        return builder.toString();
    }

    private ContentValues buildXrefValues(DisplayBlock block, ContentItem item, int displayOrder) {
        ContentValues values = new ContentValues();
        values.put("guid", item.getGuid());
        // SQLite matches column names without regard to case, so "dbID" refers to the dbId column.
        values.put("dbID", block.getId());
        values.put("displayOrder", displayOrder);
        values.put("pageNum", item.getPageNum());
        values.put("lastRefreshed", System.currentTimeMillis());
        return values;
    }

    /**
     * Load the content page of a display block.
     *
     * @param localeInfo The locale of the block
     * @param block The block to get
     * @param position the page to fetch, or 0 for all pages
     * @return the set of rows that are associated with a display block or empty if no rows exists. Never returns null;
     */
    @Override
    public ContentPage createSession(LocaleInfo localeInfo, DisplayBlock block, int position) {
        SQLiteDatabase db = getReadableDatabase();

        List<ContentItem> items = new ArrayList<ContentItem>();

        Date lastUpdate = getLastUpdate(localeInfo, block);

        // Page 0 means every page of the block. Any other value selects only the rows with that
        // pageNum.
        boolean getAll = position == 0;

        Cursor cursor;

        // Do raw query
        if (getAll) {
            cursor = db.rawQuery("select * from contents inner join contentXrefs on contents.guid = contentXrefs.guid " +
                    "where contentXrefs.dbId = ? order by contentXrefs.displayOrder", new String[] { String.valueOf(block.getId()) });
        } else {
            cursor = db.rawQuery("select * from contents inner join contentXrefs on contents.guid = contentXrefs.guid " +
                    "where contentXrefs.dbId = ? and contentXrefs.pageNum = ? order by contentXrefs.displayOrder", new String[] { String.valueOf(block.getId()), String.valueOf(position) });
        }

        try {
            CursorValues values = new CursorValues(cursor);
            while (cursor.moveToNext()) {
                ContentItem item = new ContentItem();
                item.loadFrom(values);
                items.add(item);
            }
        } finally {
            cursor.close();
        }

        for (ContentItem item: items) {
            loadMediaItems(db, item);
            loadCategoryKeywords(db, item);
        }

        // This sets each loaded item's featured flag from the searches and featured blocks.
        saveItems(items);

        ContentPage session = new ContentPage(block, items, lastUpdate);
        session.setPosition(position);
        return session;
    }

    private String buildLikeClause(String fieldName, String[] search) {

        String likeClause = "";
        if (search.length == 1) {
            likeClause = fieldName + " LIKE " + search[0] + " ESCAPE '\\'";
        } else {
            // Within one field all terms are joined with AND. The caller joins the fields with OR,
            // so every term has to appear in the same field for an item to match.
            for (int i = 0; i < search.length; i++) {
                if (i != 0) likeClause += " AND ";
                likeClause += fieldName + " LIKE " + search[i] + " ESCAPE '\\'";
            }
        }

        return likeClause;
    }

    @Override
    public List<ContentItem> findCachedItems(DisplayBlock block, String search) {
        SQLiteDatabase db = getReadableDatabase();

        List<ContentItem> items = new ArrayList<ContentItem>();

        // First split breaks up on space, children apply likes
        String[] terms = splitSearchTerms(search);

        Cursor cursor;

        if (block != null) {
            String rawQuery = "select * from " + contentsTable + " inner join " + contentXrefsTable + " on contents.guid = contentXrefs.guid " +
                    "where contentXrefs.dbId = " + String.valueOf(block.getId()) + " and ((" + buildLikeClause("contents.encoded", terms) + ") or (" +
                    buildLikeClause("contents.title", terms) + ") or (" + buildLikeClause("contents.category", terms) + ")) order by contentXrefs.displayOrder;";
            Logger.log(rawQuery);

            // Nothing is bound here. The block id is an int, and the terms come back from
            // splitSearchTerms already quoted and escaped.
            cursor = db.rawQuery(rawQuery, null);
        } else {
            String rawQuery = "select * from " + contentsTable + " where contents.contentType NOT LIKE '%photo%' " +
                    "and ((" + buildLikeClause("contents.encoded", terms) + ") or (" +
                    buildLikeClause("contents.title", terms) + ") or (" + buildLikeClause("contents.category", terms) + ")) order by contents.pubDate DESC;";
            Logger.log(rawQuery);

            cursor = db.rawQuery(rawQuery, null);
        }

        try {
            CursorValues values = new CursorValues(cursor);
            while (cursor.moveToNext()) {
                ContentItem item = new ContentItem();
                item.loadFrom(values);
                items.add(item);
            }
        } finally {
            cursor.close();
        }

        for (ContentItem item: items) {
            loadMediaItems(db, item);
            loadCategoryKeywords(db, item);
        }

        saveItems(items);

        return items;
    }

    @Override
    public void saveUserPreferences(UserPreferences userPreferences) {
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        try {
            // The stored preferences are replaced as a whole inside one transaction. An empty map
            // leaves the table empty.
            db.delete(userPrefsTable, null, null);
            for (Map.Entry<String, String> pair: userPreferences.getValues().entrySet()) {
                ContentValues values = new ContentValues();
                values.put("name", pair.getKey());
                values.put("value", pair.getValue());
                db.insertOrThrow(userPrefsTable, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public UserPreferences getUserPreferences() {
        UserPreferences userPrefs = new UserPreferences();

        SQLiteDatabase writableDatbase = getReadableDatabase();

        Cursor cursor = writableDatbase.query(userPrefsTable, new String[] { "name", "value" }, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                userPrefs.putString(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }

        return userPrefs;
    }

    /**
     * Change the network type and the location in the current session.
     */
    @Override
    public void saveLocation(String networkType, Location location) {

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            db.beginTransaction();
            // max() always returns one row, even on an empty table, where its value is NULL.
            cursor = db.query(pageViewSessionsTable, new String[] { "max(id)" }, null, null, null, null, null);
            if (!cursor.moveToFirst()) throw new IllegalStateException("No session");

            ContentValues values = new ContentValues();
            if (networkType != null) {
                values.put("network", networkType);
            }
            if (location != null) {
                values.put("location", Session.formatLocation(location));
            }

            db.update(pageViewSessionsTable, values, "id = ?", new String[]{ String.valueOf(cursor.getLong(0)) });
            Logger.log("Changed current network type to:" + networkType + " and location to:" + location);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            if (cursor != null) cursor.close();
        }
    }


    /**
     * Inserts a single page view into the current session.
     *
     * @param pageView The page view
     * @return the number of stored page views
     */
    @Override
    public int insertPageView(PageView pageView) {

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;

        int pageViewCount = 0;
        try {
            db.beginTransaction();
            // Find the current session
            cursor = db.query(pageViewSessionsTable, new String[] { "max(id)" }, null, null, null, null, null);
            if (!cursor.moveToFirst() || cursor.isNull(0)) throw new IllegalStateException("No session");

            long sessionId = cursor.getLong(0);
            cursor.close();
            cursor = null;

            ContentValues values = new ContentValues();
            pageView.toContentValues(values);
            values.put("sessionId", sessionId);
            Logger.logValues(pageViewsTable, values);
            // Unlike insertOrThrow, insert reports a failure by returning -1 rather than throwing.
            // The count below is then taken without the new row.
            db.insert(pageViewsTable, null, values);

            // Count the stored page views
            cursor = db.query(pageViewsTable, new String[]{"count(*)"}, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                pageViewCount = cursor.getInt(0);
                Logger.log("We got " + pageViewCount + " page entries");
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            if (cursor != null) cursor.close();
        }

        return pageViewCount;
    }

    /**
     * Downloads the thumbnail and the full image of a media item and records it as saved. If there is an
     * error then the item won't get persisted to the database.
     */
    @Override
    public void saveMediaItem(final MediaItem mediaItem, int thumbWidth, int thumbHeight, int rawWidth, int rawHeight) {
        SQLiteDatabase db = getReadableDatabase();

        db.beginTransaction();
        Cursor cursor = null;

        try {
            cursor = db.query(mediaSavedTable, new String[] { "url" }, "url = ?", new String[] { mediaItem.getUrl() }, null, null, null);
            boolean contains = cursor.moveToFirst() && cursor.getString(0) != null;
            cursor.close();
            cursor = null;

            // Now save the image to the database
            if (!contains) {
                ContentValues values = new ContentValues();
                mediaItem.fillContentValues(values);
                try {
                    // The thumbnail is built from the thumbnail url when there is one, otherwise
                    // from the full url.
                    String key = getMediaKey(mediaItem);

                    byte[] bytes = imageCache.download(key, thumbWidth, thumbHeight, true, imageCache, false);

                    values.put("thumbArray", bytes);

                    imageCache.download(mediaItem.getUrl(), rawWidth, rawHeight, false, imageCache, true);

                    Logger.logValues(mediaSavedTable, values);
                    db.insertOrThrow(mediaSavedTable, null, values);

                } catch (Exception e) {
                    // A failed download is only logged. The transaction still completes, and no
                    // mediaSaved row is written for this url.
                    Logger.warn("Unable to store image to Cache and DB", e);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public void removeMediaItem(MediaItem mediaItem) {
        SQLiteDatabase db = getReadableDatabase();

        db.beginTransaction();

        try {
            db.delete(mediaSavedTable, "url = ?", new String[]{mediaItem.getUrl()});
            imageCache.hasImage(mediaItem.getUrl());

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    @Override
    public List<MediaItem> getMediaItems(boolean images) {
        SQLiteDatabase db = getReadableDatabase();

        List<MediaItem> items = new ArrayList<MediaItem>();
        Cursor cursor;

        // Depending on the requested item, pull images or videos
        if (images) {
            // The trailing % also matches media types that carry parameters after the base type.
            cursor = db.query(mediaSavedTable, null, "mediaType LIKE ? OR mediaType LIKE ?",
                    new String[] { "image/jpeg%", "image/png%" },
                    null, null, null);
        } else {
            cursor = db.query(mediaSavedTable, null, "mediaType LIKE ? OR mediaType LIKE ?",
                    new String[] { "video/mp4%", "video/3gpp%" },
                    null, null, null);
        }

        // The byte array stream needs no real closing
        ByteArrayInputStream is = null;
        try {
            CursorValues values = new CursorValues(cursor);

            // Populate everything else
            while (cursor.moveToNext()) {
                MediaItem item = new MediaItem();
                item.loadFields(values);

                // Convert the bytes to an image.
                byte[] mediaBytes = cursor.getBlob(cursor.getColumnIndexOrThrow("thumbArray"));
                is = new ByteArrayInputStream(mediaBytes);
                item.setThumbnail(BitmapFactory.decodeStream(is));

                items.add(item);
            }
        } finally {
            try {
                cursor.close();
                is.close();
            } catch (Exception e) {
                // Ignored; the stream is null when no rows were read
            }
        }

        return items;
    }
}
