/*
 * Drag-reorders RecyclerView rows by a handle: onInterceptTouchEvent claims a touch that lands
 * inside a child's handle view, snapshots that child into a bitmap and records its position.
 * onTouchEvent then moves the snapshot with the finger, auto-scrolls near the edges and, on
 * release, reports the old and computed new position to the drop listener. While a drag is active,
 * getItemOffsets hides the original child and shifts overlapped neighbours, and onDrawOver paints
 * the floating snapshot. The touch and decoration callbacks share draggedPosition, dragBounds and
 * dragImage, so one instance serves as both the decoration and the touch listener.
 */
package com.garrotor.droid.ads.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemDragDecoration extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    private static final int DEFAULT_OFFSET = 0;

    /**
     * Used as the opacity of the floating snapshot, not as a size: 0.7 × 255 gives alpha 178.
     */
    private static final float DRAG_SCALE = .7f;

    /**
     * Fraction of the distance past an edge zone that is scrolled on each move event.
     */
    private static final float SCROLL_SPEED = .6f;

    /**
     * The top and bottom 15% of the list height form the auto-scroll zones.
     */
    private static final float EDGE_RATIO = 0.15f;

    public interface DragCallback {

        void onDragStarted();

        void onDragFinished();
    }

    public interface OnItemDropListener {

        void onItemDrop(int oldPosition, int newPosition);
    }

    /**
     * -1 means no handle id; in that state onInterceptTouchEvent never starts a drag.
     */
    private int handleViewId = -1;

    private BitmapDrawable dragImage;

    private int scrollOffset;

    /**
     * Layout position of the row being dragged, or -1 when idle; getItemOffsets and onTouchEvent
     * test it to tell whether a drag is active.
     */
    private int draggedPosition = -1;

    /**
     * originBounds keeps the dragged child's rectangle at grab time in RecyclerView coordinates;
     * dragBounds is the moving copy that follows the finger, and its height stays equal to
     * originBounds'.
     */
    private Rect originBounds;
    private Rect dragBounds;
    /**
     * touchY is the latest finger y; grabOffset is the distance from the child's top to the finger
     * at grab time, so the snapshot keeps the same spot under the finger.
     */
    private int touchY;
    private int grabOffset;

    private boolean dragging;

    /**
     * rangeStart and rangeSize bound the positions that get shifted or hidden; rangeSize starts at
     * 0, so until setRangeSize is called isInRange is false for every position.
     */
    private int rangeStart;

    private int rangeSize;

    private OnItemDropListener listener;

    private Paint paint = new Paint();

    public void setHandleViewId(int handleViewId) {
        this.handleViewId = handleViewId;
    }

    public void setRangeSize(int rangeSize) {
        this.rangeSize = rangeSize;
    }

    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
    }

    /**
     * Runs for each child on layout and after invalidateItemDecorations; while dragging, rows
     * outside the range keep the zero offsets from super and their visibility is left as it was.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (draggedPosition != -1) {
            int position = parent.getChildLayoutPosition(view);

            if (!isInRange(position)) {
                return;
            }

            if (position == draggedPosition) {
                // Hides the original row so only the floating snapshot is seen; the idle branch
                // makes it visible again.
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);

                // Neighbours are shifted by how far they reach past the snapshot's midline.
                float dragMidY = dragBounds.top + dragBounds.height() / 2;

                // Shift items the dragged image overlaps to make room for it
                if (position < draggedPosition) {
                    if (view.getBottom() > dragMidY) {
                        // Example: a 100 px snapshot and a 100 px row whose bottom is 40 px below
                        // the midline give fraction 0.4, so the row moves down 40 px; the cap at 1
                        // limits the shift to one snapshot height.
                        float fraction = Math.min(((float) (view.getBottom() - dragMidY)) / view.getHeight(), 1);

                        outRect.top = (int) (dragBounds.height() * fraction);
                        // The negative bottom cancels the added top, so later rows keep their
                        // places and only this row is displaced.
                        outRect.bottom = -outRect.top;
                    }
                }

                if (position > draggedPosition) {
                    // Mirror case for rows below the dragged one: they move up by the share of
                    // their height lying above the midline.
                    if (view.getTop() < dragMidY) {
                        float fraction = Math.min(((float) (dragMidY - view.getTop())) / view.getHeight(), 1);

                        outRect.bottom = (int) (dragBounds.height() * fraction);
                        outRect.top = -outRect.bottom;
                    }
                }
            }
        } else {
            // Idle state clears any shift left over from a drag.
            outRect.top = DEFAULT_OFFSET;
            outRect.bottom = DEFAULT_OFFSET;
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onDrawOver draws after the children, so the snapshot floats above every row.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (dragImage != null) {
            dragImage.setAlpha((int) (DRAG_SCALE * 255));
            paint.setColor(Color.TRANSPARENT);
            // The paint color is transparent, so this rectangle leaves the canvas unchanged; the
            // visible content is the bitmap drawn next.
            c.drawRect(dragBounds, paint);
            dragImage.draw(c);
        }
    }

    /**
     * Called for each touch before the children see it; returning true makes the RecyclerView
     * route the rest of the gesture to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View view = rv.findChildViewUnder(e.getX(), e.getY());

        if (view == null) {
            return false;
        }

        boolean run = false;

        if (handleViewId != -1) {
            View dragHandle = view.findViewById(handleViewId);

            if (dragHandle == null) {
                return false;
            }

            if (dragHandle.getVisibility() != View.VISIBLE) {
                return false;
            }

            // Calculate drag handle delta
            int[] viewWindowLocation = new int[2];
            view.getLocationInWindow(viewWindowLocation);
            int[] dragHandleWindowLocation = new int[2];
            dragHandle.getLocationInWindow(dragHandleWindowLocation);

            // Window locations give the handle's offset inside its row even when it is nested in
            // other views; adding that offset to the row's left and top places the handle in
            // RecyclerView coordinates, the space the touch x and y are in.
            int deltaX = dragHandleWindowLocation[0] - viewWindowLocation[0];
            int deltaY = dragHandleWindowLocation[1] - viewWindowLocation[1];
            Rect handleBounds = new Rect(view.getLeft() + deltaX, view.getTop() + deltaY,
                    view.getLeft() + deltaX + dragHandle.getWidth(), view.getTop() + deltaY + dragHandle.getHeight());

            // Only a touch inside the handle starts a drag; touches elsewhere on the row fall
            // through to normal scrolling and clicks.
            run = handleBounds.contains((int) e.getX(), (int) e.getY());
        }

        if (run) {
            setDragging(true);

            // createDragImage also sets originBounds and dragBounds, which the following steps and
            // later callbacks read.
            dragImage = createDragImage(view);

            scrollOffset = (int) e.getY();
            // Example: a touch at y 320 on a row whose top is 300 gives grabOffset 20, so the
            // snapshot's top stays 20 px above the finger.
            grabOffset = scrollOffset - view.getTop();

            touchY = scrollOffset;
            draggedPosition = rv.getChildLayoutPosition(view);

            return true;
        }

         return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_UP) {
            // A cancel ends the drag without notifying the listener; only a release reports a
            // move.
            if (draggedPosition != -1 && e.getAction() == MotionEvent.ACTION_UP) {
                int newPosition = findTargetPosition(recyclerView);

                if (listener != null) {
                    // The decoration never reorders data itself, so moving the item in the adapter
                    // is left to the listener.
                    listener.onItemDrop(draggedPosition, newPosition);
                }
            }

            setDragging(false);

            draggedPosition = -1;
            dragImage = null;

            // Makes getItemOffsets run again with draggedPosition -1, restoring visibility and
            // zero offsets.
            recyclerView.invalidateItemDecorations();
        } else {
            touchY = (int) e.getY();
            if (dragImage != null) {
                dragBounds.top = touchY - grabOffset;
                // The clamp lets the snapshot rise at most half its height above the list top;
                // there is no matching clamp at the bottom.
                if (dragBounds.top < - originBounds.height() / 2) {
                    dragBounds.top = - originBounds.height() / 2;
                }
                dragBounds.bottom = dragBounds.top + originBounds.height();
                dragImage.setBounds(dragBounds);
            }

            // Example: a 1000 px list has zones above 150 and below 850; a finger at 900 gives
            // diff 50 and scrolls 30 px down, a finger at 100 gives diff -50 and scrolls 30 px up,
            // and anywhere between scrolls by 0.
            float bottom = recyclerView.getHeight() * (1 - EDGE_RATIO);
            float top = recyclerView.getHeight() * EDGE_RATIO;

            float diff = 0;

            if (touchY > bottom) {
                diff = touchY - bottom;
            } else if (touchY < top) {
                diff = touchY - top;
            }

            recyclerView.scrollBy(0, (int) (SCROLL_SPEED * diff));
            // Re-running the offsets after each move lets neighbours follow the snapshot.
            recyclerView.invalidateItemDecorations();
        }
    }

    public void setItemDropListener(OnItemDropListener listener) {
        this.listener = listener;
    }

    /**
     * The returned listener only keeps scrollOffset current if the caller adds it to the
     * RecyclerView.
     */
    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Subtracting dy moves the grab-time y along with the content as the list scrolls.
            scrollOffset -= dy;
        }
    };

    /**
     * Half-open range: rangeStart 2 with rangeSize 3 covers positions 2, 3 and 4.
     */
    protected boolean isInRange(int adapterPosition) {
        return adapterPosition >= rangeStart
                && adapterPosition < rangeStart + rangeSize;
    }

    /**
     * Chooses the drop position by comparing the snapshot's midline with visible rows' centers:
     * lowerAbove gets the highest position centered above it, lowerBelow the lowest centered at or
     * below it.
     */
    private int findTargetPosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        int childCount = layoutManager.getChildCount();

        int lowerAbove = 0;
        int lowerBelow = Integer.MAX_VALUE;

        float dragCenter = dragBounds.top + dragBounds.height() / 2;

        for (int i = 0; i < childCount; i++) {
            View child = layoutManager.getChildAt(i);

            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }

            int position = recyclerView.getChildLayoutPosition(child);

            if (position == draggedPosition) {
                continue;
            }

            float childCenter = child.getTop() + child.getHeight() / 2;

            if (dragCenter > childCenter) {
                if (position > lowerAbove) {
                    lowerAbove = position;
                }
            } else if (dragCenter <= childCenter) {
                if (position < lowerBelow) {
                    lowerBelow = position;
                }
            }
        }

        // Example: dragging 2 down with the midline between rows 4 and 5 gives lowerBelow 5,
        // returned as 4; dragging 5 up with the midline between rows 1 and 2 gives lowerBelow 2,
        // raised to 3 and returned as 2.
        if (lowerBelow != Integer.MAX_VALUE) {
            if (lowerBelow < draggedPosition) {
                lowerBelow++;
            }

            return --lowerBelow;
        } else {
            // With no row centered below the midline the item goes after the last row above it,
            // e.g. dragging 3 past a last visible row 7 returns 7; lowerAbove stays 0 when no row
            // qualifies.
            return (lowerAbove < draggedPosition) ? ++lowerAbove : lowerAbove;
        }
    }

    private void setDragging(boolean b) {
        dragging = b;
    }

    /**
     * Renders the row into an ARGB_8888 bitmap of its own size, so the snapshot matches the row
     * including transparency.
     */
    private BitmapDrawable createDragImage(View view) {

        originBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        dragBounds = new Rect(originBounds);

        Bitmap bitmap = Bitmap.createBitmap(originBounds.width(), originBounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
        drawable.setBounds(dragBounds);

        return drawable;
    }
}
