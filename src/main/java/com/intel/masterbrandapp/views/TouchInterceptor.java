package com.intel.masterbrandapp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * List whose rows can be dragged to a new place by their reorder tab while it is edittable. The
 * dragged row's picture follows the finger over the list; the listeners are told which rows it
 * passes and where it is let go. Otherwise the list behaves as any ListView.
 */
public class TouchInterceptor extends ListView {

    /**
     * Told each time the dragged row passes onto another position.
     */
    public interface DragListener {
        void drag(int from, int to);
    }

    /**
     * Told where the dragged row, taken from position {@code from}, is let go.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    private boolean edittable;
    private int reorderTabResourceId;
    private DragListener dragListener;
    private DropListener dropListener;

    /** Picture of the dragged row, null when no drag is going on. */
    private Bitmap dragBitmap;
    private int srcPos;
    private int dragPos;
    private int dragY;
    /** Distance from the top of the dragged row to the point where it was grabbed. */
    private int grabOffset;

    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEdittable(boolean edittable) {
        this.edittable = edittable;
    }

    public void setReorderTabResourceId(int id) {
        reorderTabResourceId = id;
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    /**
     * Starts a drag when the list is edittable and a row is pressed on its reorder tab.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (edittable && ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int pos = pointToPosition(x, y);
            if (pos != INVALID_POSITION && pos < itemCount()) {
                View row = getChildAt(pos - getFirstVisiblePosition());
                View tab = row.findViewById(reorderTabResourceId);
                if (tab != null) {
                    Rect tabRect = new Rect();
                    tab.getDrawingRect(tabRect);
                    offsetDescendantRectToMyCoords(tab, tabRect);
                    if (tabRect.contains(x, y)) {
                        dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
                        row.draw(new Canvas(dragBitmap));
                        srcPos = pos;
                        dragPos = pos;
                        dragY = y;
                        grabOffset = y - row.getTop();
                        invalidate();
                        return true;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragBitmap == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                dragY = (int) ev.getY();
                // Near the top or bottom edge the list scrolls so that rows out of sight can be reached.
                int edge = getHeight() / 6;
                if (dragY < edge || dragY > getHeight() - edge) {
                    scrollListBy(dragY < edge ? dragY - edge : dragY - getHeight() + edge);
                }
                int pos = positionAt(dragY);
                if (pos != dragPos) {
                    if (dragListener != null) {
                        dragListener.drag(dragPos, pos);
                    }
                    dragPos = pos;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragBitmap.recycle();
                dragBitmap = null;
                if (ev.getAction() == MotionEvent.ACTION_UP && dropListener != null) {
                    dropListener.drop(srcPos, dragPos);
                }
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, 0, dragY - grabOffset, null);
        }
    }

    /**
     * The adapter position of the row at height y: the first or last row shown when y is above or
     * below them, the current one over a divider, and never a footer.
     */
    private int positionAt(int y) {
        int pos = pointToPosition(getWidth() / 2, y);
        if (pos == INVALID_POSITION) {
            if (y < getChildAt(0).getTop()) {
                pos = getFirstVisiblePosition();
            } else if (y >= getChildAt(getChildCount() - 1).getBottom()) {
                pos = getLastVisiblePosition();
            } else {
                pos = dragPos;
            }
        }
        return Math.min(pos, itemCount() - 1);
    }

    private int itemCount() {
        return getCount() - getFooterViewsCount();
    }
}
