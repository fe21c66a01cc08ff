/*
 * Computes, for each item of a grid block, the cell size, image size and image URL, driven by a
 * layout obtained from the PatternViewsHandler. A full populate resolves the layout and block
 * attributes and expands the layout's repeating cells (or its single cells) into a wrap-around
 * column cycle. It then picks template columns from the single cells according to which leading
 * items carry images, builds leading cells for those columns, and builds trailing cells from the
 * cycle. An append populate keeps all of that and only adds trailing cells where the cycle
 * stopped. setViewsHandler must be called before the first full populate, and the query methods
 * read the state it builds.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.ErrorCodes;
import com.garrotor.capi.MediaItem;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssStyler;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;

/**
 * This is a very specific adapter for pattern layout.
 * <p/>
 * It acts like a grid adapter that contains information about the layout of each tile.
 */

public class PatternAdapter<T> implements Cloneable {

    /**
     * Single-cell specs kept by populate, in layout order; the leading cells are built from them.
     */
    private ArrayList<PinnedCellSpec> templateColumns = new ArrayList<>();
    /**
     * Column specs for the cells after the leading ones, each repeated by its span and read with
     * wrap-around; null until the first full populate.
     */
    private CyclicList<CellSpec> repeatingColumns;
    /**
     * Cells for the items placed by template columns. Trailing cells hold all later items, and
     * append adds only to them.
     */
    private ArrayList<Cell> leadingCells = new ArrayList<>();
    private ArrayList<Cell> trailingCells = new ArrayList<>();
    private LayoutSpecs layout;
    private boolean useTemplates = true;
    /**
     * Block attributes from CssStyler, returned by both getAttributes and getTheme; null until
     * populate and in an empty clone.
     */
    private HashMap<String, String> cssProperties;
    private PatternViewsHandler viewsHandler;

    private static final boolean isTablet = VerveUtils.isTablet();

    private LayoutSpecs resolveLayout(DisplayBlock block) {
        if (viewsHandler == null)
            throw new IllegalArgumentException("PatternViewsHandlerAdapter not set !!!");
        return viewsHandler.getLayout(block);
    }

    /**
     * Divides before multiplying to keep the intermediate value small: lcm(4, 6) = 4 * (6 / 2) =
     * 12.
     */
    private int lcm(int a, int b) {
        return a * (b / gcd(a, b));
    }

    /**
     * A position inside the leading cells maps to the template column whose cumulative span covers
     * it: spans 2 and 1 send positions 0-1 to the first column and 2 to the second. Later
     * positions read the column cycle, counted from the first trailing cell.
     */
    public CellSpec getColumnAt(int position) {
        CellSpec result;

        if (position < leadingCells.size()) {
            int columnCount = 0;

            for (PinnedCellSpec column : templateColumns) {
                columnCount += column.cellCount;

                if (position < columnCount) {
                    return column;
                }
            }

            result = templateColumns.get(position);
        } else {
            result = repeatingColumns.get(position - leadingCells.size());
        }

        return result;
    }

    /**
     * Returns the least common multiple of the leading cell count and every repeating span (or
     * every single span when there are none), so each of those groupings fits a whole number of
     * times in a row. Example: 3 leading cells with spans 2 and 1 give lcm(3, 2, 1) = 6. Reads the
     * layout set by populate.
     */
    public int getColumnCount() {
        LayoutSpecs layout = this.layout;
        ArrayList<Integer> counts = new ArrayList<>();

        if (leadingCells.size() > 0)
            counts.add(leadingCells.size());

        if (layout.getRepeatingCells() != null && layout.getRepeatingCells().size() > 0) {

            for (CellSpec cellSpec : layout.getRepeatingCells()) {
                counts.add(cellSpec.cellCount);
            }

        } else {

            ArrayList<PinnedCellSpec> cellSpecs = layout.getSingleCells();

            if (cellSpecs != null) {
                for (CellSpec cellSpec : cellSpecs) {
                    counts.add(cellSpec.cellCount);
                }
            }
        }
        // Returns 1 instead of reaching lcmOfAll, which needs at least one count.
        if (counts.size() == 0) {

            VerveLogger.warnMessage("This should not happen column count is zero!!!");

            return 1;
        }

        return lcmOfAll(counts);
    }

    public HashMap<String, String> getAttributes() {
        return cssProperties;
    }

    /** The attributes under the name the list cells use: the block theme their rules match. */
    public HashMap<String, String> getTheme() {
        return cssProperties;
    }

    /**
     * Folds lcm from left to right over the counts; the list must not be empty.
     */
    private int lcmOfAll(ArrayList<Integer> counts) {
        int result = counts.get(0);
        final int size = counts.size();

        for (int i = 1; i < size; i++) {
            result = lcm(result, counts.get(i));
        }

        return result;
    }

    public void setViewsHandler(PatternViewsHandler viewsHandler) {
        this.viewsHandler = viewsHandler;
    }

    /**
     * Euclid's algorithm: gcd(4, 6) steps through (6, 4), (4, 2) and (2, 0), then returns 2. When
     * both inputs are 0 it returns 0, and lcm then throws ArithmeticException on the division.
     */
    private int gcd(int a, int b) {
        while (b > 0) {
            int temp = b;
            b = a % b;
            a = temp;
        }
        return a;
    }

    /**
     * Unlike getColumnAt, the boundary here is the number of template columns rather than leading
     * cells, and each template column counts as one position.
     */
    public int getColumnSpan(int columnPosition) {
        int result;

        if (columnPosition < templateColumns.size()) {
            result = templateColumns.get(columnPosition).cellCount;
        } else {
            result = repeatingColumns.get(columnPosition - templateColumns.size()).cellCount;
        }

        return result;
    }

    public Cell getCell(int position) {

        Cell result;

        if (position < leadingCells.size()) {
            result = leadingCells.get(position);
        } else {

            position -= leadingCells.size();
            int length = trailingCells.size();
            // Positions past the end read the last trailing cell: with 2 leading and 5 trailing
            // cells, position 10 becomes index 8, clamped to 4.
            position = position > length - 1 ? length - 1 : position;
            result = trailingCells.get(position);
        }
        return result;
    }

    /**
     * Creates empty shallow copy of current adapter.
     */
    public PatternAdapter<ContentItem> cloneEmpty() {
        // super.clone copies fields shallowly, so the copy shares the views handler while lists,
        // layout and attributes are reset; populate must run on the copy before it is queried.
        try {
            final PatternAdapter patternAdapter = (PatternAdapter) super.clone();

            patternAdapter.templateColumns = new ArrayList<>();
            patternAdapter.repeatingColumns = null;
            patternAdapter.leadingCells = new ArrayList<>();
            patternAdapter.trailingCells = new ArrayList<>();
            patternAdapter.layout = null;
            patternAdapter.cssProperties = null;
            patternAdapter.useTemplates = true;

            return patternAdapter;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException();
        }
    }

    /**
     * An exact, case-sensitive match on cellAlign; a null cellAlign throws NullPointerException.
     */
    private boolean isThumbnailLayout(CellSpec specs) {
        return specs.cellAlign.equals("thumbnail-on-left") || specs.cellAlign.equals("thumbnail-on-right")
                || specs.cellAlign.equals("thumbnail-on-left-with-body") || specs.cellAlign.equals("thumbnail-on-right-with-body");
    }

    private boolean isSquarishLayout(CellSpec specs) {
        return specs.cellAlign.equals("squarish-with-title-above") || specs.cellAlign.equals("squarish-with-title-below");
    }

    private boolean hasMedia(ContentItem contentItem) {
        return VerveUtils.getFirstImageMedia(contentItem) != null;
    }

    private Cell createCell(T item, CellSpec spec, int width, Context context) {
        Cell result = new Cell();

        // requestedWidth is divided by the spec's cellCount and rounded up: 1080 over 2 gives 540,
        // and 1081 over 3 gives 361.
        result.width = spec.cellCount == 1 ? width : (int) Math.ceil(width / (double) spec.cellCount);

        // A one-element array so getImageUrl can report cropping back.
        boolean[] cropped = {false};
        boolean isContentItem = item instanceof ContentItem;

        if (spec.cellHeight == 0) {
            // A cellHeight of 0 derives the height from the aspect ratio, truncated: width 540 at
            // 16:9 gives 540 / 16 * 9 = 303.
            result.height = (int) ((double) (result.width) / spec.aspectWidth * spec.aspectHeight);
        } else {
            // A positive cellHeight is taken as dp and converted to pixels, and a negative one
            // means WRAP_CONTENT; either way the cell is marked fixedSize.
            result.height = spec.cellHeight > 0 ? VerveUtils.dpToPx(spec.cellHeight, context) : ViewGroup.LayoutParams.WRAP_CONTENT;
            result.fixedSize = true;
        }

        if (isThumbnailLayout(spec)) {
            MediaItem mediaItem = null;

            if (isContentItem) {
                mediaItem = VerveUtils.getFirstImageMedia((ContentItem) item);
            } else if (item instanceof MediaItem) {
                mediaItem = (MediaItem) item;
            }

            if (mediaItem != null) {
                result.imageHeight = result.height;
                // The thumbnail width follows from the cell height at 16:9 or 4:3, e.g. height 300
                // gives 533 or 400.
                result.imageWidth = VerveUtils.isThumbnail16By9() ? (int) (result.height * 16.0 / 9.0) : (int) (result.height * 4.0 / 3.0);

                // The thumbnail may take at most 50% of the cell width on tablets and 40%
                // elsewhere, and wider images are scaled down in proportion. Example: on a phone
                // cell 540 wide the cap is 216, so 400x300 becomes 216x162.
                float maxAllowedThumbnailWidth = result.width * (isTablet ? 0.5f : 0.4f);

                int originalImageWidth = result.imageWidth;

                if (originalImageWidth > maxAllowedThumbnailWidth) {
                    result.imageWidth = (int) maxAllowedThumbnailWidth;
                    result.imageHeight = (int) (result.imageHeight * (maxAllowedThumbnailWidth / originalImageWidth));
                }

                // For media taller than wide, the URL is built with width 0 and only the target
                // height, and the cell is flagged as cropped; other media pass both dimensions.
                if (mediaItem.getHeight() > mediaItem.getWidth()) {
                    result.imageUrl = VerveUtils.buildMediaUrl(mediaItem, 0, result.imageHeight, false);
                    cropped[0] = true;
                } else {
                    result.imageUrl = VerveUtils.buildMediaUrl(mediaItem, result.imageWidth, result.imageHeight, true);
                }
            }
        } else if (isSquarishLayout(spec)) {
            if (result.fixedSize) {
                // square layout with fixed height uses a 4x3 image
                result.imageWidth = result.width;
                result.imageHeight = (int) (result.imageWidth / 4.0 * 3);
            } else {
                result.imageWidth = result.width;
                result.imageHeight = result.height;
            }

            result.imageUrl = PatternViewHolderHelper.getImageUrl(item, result.imageWidth, result.imageHeight, cropped);

        } else {
            if (result.fixedSize) {
                // Fixed-size cells get a square image on the smaller side: a 540x200 cell asks for
                // 200x200.
                result.imageWidth = Math.min(result.height, result.width);
                result.imageHeight = Math.min(result.height, result.imageWidth);
            } else {
                result.imageWidth = result.width;
                result.imageHeight = result.height;
            }

            result.imageUrl = PatternViewHolderHelper.getImageUrl(item, result.imageWidth, result.imageHeight, cropped);
        }

        // hasImage is false when no URL was built, including thumbnail layouts whose item has no
        // image media.
        result.hasImage = !TextUtils.isEmpty(result.imageUrl);
        result.cropped = cropped[0];

        return result;
    }

    /**
     * Checks if there is an item in the bitSet that has its bit set from index i onward,
     * or if the spec is always shown.
     *
     * @param bitSet bitSet with states
     * @param spec   spec to check
     * @param i      start iterating from
     */
    private boolean hasItemsFrom(BitSet bitSet, PinnedCellSpec spec, int i) {
        // BitSet.size() is the allocated bit count, a multiple of 64, so the scan runs past the
        // span's end over clear bits. An always spec returns true at the first index checked, as
        // long as i is below that size.
        final int size = bitSet.size();

        for (; i < size; i++) {
            if (bitSet.get(i) || spec.always)
                return true;
        }

        return false;
    }

    /**
     * Sums the spans of all single cells, which is the number of leading items the template pass
     * inspects.
     */
    private int totalSpan(ArrayList<PinnedCellSpec> cellSpecs) {
        int result = 0;

        for (PinnedCellSpec cellSpec : cellSpecs) {
            result += cellSpec.cellCount;
        }

        return result;
    }

    /**
     * Builds cells for the items. A full populate (append false) replaces all state, while append
     * adds trailing cells after the existing ones.
     */
    public void populate(List<T> items, DisplayBlock block, boolean append, int requestedWidth, Context context) {
        // Copies the list so that removing the trailing loadMore item does not change the caller's
        // list.
        items = new ArrayList<>(items);

        final int itemCount = items.size();

        if (itemCount > 0) {
            T item = items.get(0);
            // The first item's type decides: when items are ContentItems, a last item with
            // external id "loadMore" is dropped before any cells are built.
            if (item instanceof ContentItem) {
                if ("loadMore".equals(((ContentItem) items.get(itemCount - 1)).getExternalId())) {

                    items.remove(itemCount - 1);
                }
            }
        }

        int offset = 0;
        final int effectiveSize = items.size();

        // Recomputed on every call, but only the full-populate branch reads it; templates are off
        // for blocks whose partner module id equals ErrorCodes.code303.
        useTemplates = block.getPartnerModuleId() != ErrorCodes.code303;

        if (append) {
            // Append continues the cycle after the existing trailing cells: with 5 trailing cells
            // and a 3-entry cycle, the first new item uses entry 5 % 3 = 2. It needs an earlier
            // full populate, since the cycle is null before one.
            offset = trailingCells.size();
        } else {
            // Throws IllegalArgumentException when no views handler has been set.
            layout = resolveLayout(block);
            cssProperties = CssStyler.blockAttributes(block);
            repeatingColumns = new CyclicList<>();

            ArrayList<CellSpec> repeatingCells = layout.getRepeatingCells();

            if (repeatingCells != null) {
                // Each spec is repeated cellCount times, so specs A with span 2 and B with span 1
                // give the cycle [A, A, B].
                for (CellSpec columnSpec : repeatingCells) {
                    for (int i = 0; i < columnSpec.cellCount; i++) {
                        repeatingColumns.add(columnSpec);
                    }
                }
            }

            // Without repeating cells, the single cells form the cycle instead, so getSingleCells
            // must then return a list.
            if (repeatingColumns.size() == 0) {
                for (CellSpec columnSpec : layout.getSingleCells()) {
                    for (int i = 0; i < columnSpec.cellCount; i++) {
                        repeatingColumns.add(columnSpec);
                    }
                }
            }

            leadingCells.clear();
            trailingCells.clear();
            templateColumns.clear();

            if (useTemplates) {

                int size = items.size();
                ArrayList<PinnedCellSpec> singleCells = layout.getSingleCells();
                int totalSpan = totalSpan(singleCells);
                // Bit i marks item i as having an image: a ContentItem with image media, or any
                // MediaItem. Only the first totalSpan items are looked at.
                BitSet itemTypes = new BitSet(totalSpan);


                // set bits
                for (int i = 0; i < totalSpan; i++) {
                    if (i < size) {

                        Object item = items.get(i);

                        if (item instanceof ContentItem) {
                            if (hasMedia((ContentItem) item))
                                itemTypes.set(i);
                        } else if (item instanceof MediaItem) {
                            itemTypes.set(i);
                        }
                    }
                }

                // detect pinned columns
                {
                    int currentColumnOffset = 0;

                    // A single spec is kept as a template column when an item at or after its
                    // offset has an image, or when it is always shown. With spans [1, 2] and an
                    // image only at item 0, the second spec (offset 1) is dropped unless it is
                    // always shown.
                    for (PinnedCellSpec spec : singleCells) {
                        if (hasItemsFrom(itemTypes, spec, currentColumnOffset)) {
                            templateColumns.add(spec);
                        }

                        currentColumnOffset += spec.cellCount;
                    }
                }

                // populate the results for cached columns
                {
                    int pinnedColumnsCount = templateColumns.size();

                    if (pinnedColumnsCount > 0) {
                        int dataIndex = 0;

                        // Kept specs take consecutive items, with dataIndex advancing by each kept
                        // spec's span counted over kept specs only; filling stops once the items
                        // run out.
                        for (int ix = 0; ix < pinnedColumnsCount; ix++) {

                            PinnedCellSpec spec = templateColumns.get(ix);

                            for (int i = 0; i < spec.cellCount; i++) {

                                if (dataIndex + i < size) {
                                    leadingCells.add(createCell(items.get(dataIndex + i), spec, requestedWidth, context));
                                } else {
                                    dataIndex += spec.cellCount;
                                    break;
                                }
                            }

                            dataIndex += spec.cellCount;
                        }
                    }
                }
            }
        }
        // fill the rest of the grid
        int start = append ? 0 : leadingCells.size();
        for (int i = start; i < effectiveSize; i++) {
            CellSpec layoutColumn = repeatingColumns.get(i + offset - start);
            trailingCells.add(createCell(items.get(i), layoutColumn, requestedWidth, context));
        }
    }

    /**
     * get wraps the index by the list size, so any non-negative index is valid once an element
     * exists; on an empty list the modulo by zero throws ArithmeticException.
     */
    private static class CyclicList<T> extends ArrayList<T> {

        CyclicList() {
        }

        CyclicList(CyclicList<T> source) {
            super(source);
        }

        @Override
        public T get(int index) {
            return super.get(index % size());
        }

    }

    /**
     * The per-item result of createCell: the cell size in pixels, the requested image size and
     * URL, and flags.
     */
    public static class Cell {

        /**
         * Set when the URL was built for cropping, either for a portrait thumbnail or by
         * getImageUrl.
         */
        public boolean cropped;
        /**
         * True when the height came from cellHeight rather than from the aspect ratio.
         */
        public boolean fixedSize;
        public int width;
        public int height;
        public int imageWidth;
        public int imageHeight;
        public String imageUrl;
        public boolean hasImage;
    }
}
